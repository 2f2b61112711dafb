package ad.holder;

/**
 * One ad of a place in a loader's cache, with its load state: 1 loaded, 2 loading, 3 failed. A
 * loaded ad is good for an hour, as the ad network serves it.
 */
public class AdHolder extends AdCallback {
    public static final long VALID_MS = 60 * 60 * 1000L;

    protected Object ad;
    /**
     * State 0 means no load has started; isLoading, isReady and canRetry are all false then.
     */
    protected int state = 0;
    protected long loadTime = 0;
    protected String source = "";

    public AdHolder(Object ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * True while the request is in flight.
     */
    public boolean isLoading() {
        return state == 2;
    }

    /**
     * For a loaded ad, exactly one of isReady and canRetry holds, split at the one-hour age.
     */
    public boolean isReady() {
        return state == 1 && !timedOut();
    }

    /**
     * A loaded ad that timed out: it is dropped, and a new load may follow.
     */
    public boolean canRetry() {
        return state == 1 && timedOut();
    }

    private boolean timedOut() {
        // The comparison is strict, so an ad exactly an hour old still counts as ready. A load
        // time never set reads as timed out.
        return System.currentTimeMillis() - loadTime > VALID_MS;
    }

    public void markImpression() {
        onAdShow();
    }

    public void markClicked() {
        onAdClick();
    }

    public void markRewarded() {
        onAdRewarded();
    }

    public void markClosed() {
        onAdClose();
    }
}
