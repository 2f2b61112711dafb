package ad.holder;

import com.google.android.gms.ads.nativead.NativeAd;

import app.admob.AdLoadCallback;

/**
 * A native ad handed out for display, with the callbacks of the one who shows it.
 */
public class AdLoaderHandle {
    protected String network = "";
    protected NativeAd nativeAd;
    protected AdHolder holder;
    protected AdLoadCallback callback;
    protected FullScreenCallback fullScreenCallback;

    /**
     * Each constructor sets only one of the network and the native ad; the other keeps its
     * default.
     */
    public AdLoaderHandle(String network) {
        this.network = network;
    }

    public AdLoaderHandle(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void bind(AdHolder holder) {
        this.holder = holder;
    }

    public NativeAd getAd() {
        return nativeAd;
    }

    public void setCallback(AdLoadCallback callback) {
        this.callback = callback;
    }

    public AdLoadCallback getCallback() {
        return callback;
    }

    public void setFullScreenCallback(FullScreenCallback fullScreenCallback) {
        this.fullScreenCallback = fullScreenCallback;
    }

    /**
     * Frees the native ad, if any, without telling anyone.
     */
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            // Cleared so a second release or destroy does not destroy the same ad again.
            nativeAd = null;
        }
    }

    /**
     * The screen that showed the ad is gone: the ad is closed, then freed.
     */
    public void destroy() {
        // Listeners are told before the ad is freed, so they can still read it during onDismissed.
        if (fullScreenCallback != null) {
            fullScreenCallback.onDismissed();
        }
        release();
    }
}
