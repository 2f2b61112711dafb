package ad.core;

public abstract class SlotTypes
{
    /**
     * Both arrays hold the same single slot name, so falling back to the backup list asks for the
     * same slot again.
     */
    public static final String[] interstitialSlots = new String[]{"SlotInter"};
    public static final String[] interstitialSlotsBackup = new String[]{"SlotInter"};
}
