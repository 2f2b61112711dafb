package tracking;

/**
 * Start-up hook of the tracking part. Nothing in this version sets anything up here: touch
 * tracking is TouchTracker and the install source is read by PreloadManager.
 */
public abstract class TrackingSetup {
    /**
     * Calling it has no effect, however many times it runs.
     */
    public static void init() {
    }
}
