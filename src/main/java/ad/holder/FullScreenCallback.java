package ad.holder;

/**
 * Told when an ad shown in the app's own screen (a native ad) is closed.
 */
public interface FullScreenCallback {
    /**
     * Called from AdLoaderHandle.destroy, before the native ad is destroyed.
     */
    void onDismissed();
}
