package ad.core;

public abstract class SlotTypes
{
    /**
     * Both arrays hold the same single slot name: the spin's click ad is the same interstitial.
     */
    public static final String[] interstitialSlots = new String[]{"SlotInter"};
    public static final String[] CLICK_SLOTS = new String[]{"SlotInter"};
}
