/*
 * Base for ad-network loaders that holds the context, the config source, a ready flag and a map of
 * the last error per place id. Subclasses supply loading, showing, per-place readiness and the
 * rule for which errors are permanent. cacheError asks isPermanentError whether to store or drop a
 * place's entry. buildAd and createAd produce the AdCallback that describes one place.
 */
package app.admob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ad.config.AdConfigSource;
import ad.holder.AdCallback;
import ad.holder.AdLoaderHandle;

import java.util.HashMap;

/**
 * Base for ad network loaders. It keeps the last error per place id.
 */
public abstract class AdLoader2 {
    /**
     * Starts false, so the no-argument isReady() reports false until setInitialized(true) is
     * called.
     */
    private boolean enabled = false;
    private AdConfigSource configSource = null;
    private Context context = null;
    /**
     * Keyed by place id. Every read and write synchronizes on this map.
     */
    private HashMap<String, ErrorInfo> cache = new HashMap<>();

    /**
     * Holds the code and message of the last failure for one place.
     */
    static class ErrorInfo {
        private int code;
        private String message;

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * A null message is returned as an empty string, so callers never get null from this
         * getter.
         */
        public String getMessage() {
            return this.message != null ? this.message : "";
        }
    }

    AdLoader2(Context context, AdConfigSource configSource) {
        this.context = context;
        this.configSource = configSource;
    }

    /**
     * The place is attached only when a source is given. Otherwise the ad carries just its place id.
     */
    public static AdCallback buildAd(String placeId, AdConfigSource configSource) {
        AdCallback ad = new AdCallback();
        ad.setPlaceId(placeId);
        if (configSource != null) {
            ad.setPlace(configSource.getPlace(placeId));
        }
        return ad;
    }

    protected AdCallback createAd(String placeId) {
        return buildAd(placeId, getConfigSource());
    }

    public abstract AdLoaderHandle getNativeAd(String placeId, AdLoadCallback callback);

    public Context getContext() {
        return this.context;
    }

    /**
     * Reports only the initialization flag, unlike isReady(String), which subclasses answer per
     * place.
     */
    public boolean isReady() {
        return this.enabled;
    }

    public AdConfigSource getConfigSource() {
        return this.configSource;
    }

    /**
     * Returns null for a null or empty place id, and also when no error is stored for that id.
     */
    public ErrorInfo getErrorInfo(String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }
        ErrorInfo errorInfo;
        synchronized (this.cache) {
            errorInfo = this.cache.get(placeId);
        }
        return errorInfo;
    }

    public void removeCachedError(String placeId) {
        if (!TextUtils.isEmpty(placeId)) {
            synchronized (this.cache) {
                this.cache.remove(placeId);
            }
        }
    }

    public void setInitialized(boolean initialized) {
        this.enabled = initialized;
    }

    public abstract void initialize();

    /**
     * Null or empty ids are ignored. When isPermanentError(placeId) is true, any stored entry is
     * removed and the new code is not kept. Otherwise the new entry replaces the previous one for
     * that id.
     */
    public void cacheError(String placeId, int code, String message) {
        if (!TextUtils.isEmpty(placeId)) {
            if (isPermanentError(placeId)) {
                synchronized (this.cache) {
                    this.cache.remove(placeId);
                }
                return;
            }
            synchronized (this.cache) {
                this.cache.put(placeId, new ErrorInfo(code, message));
            }
        }
    }

    public abstract boolean isPermanentError(String placeId);

    public abstract boolean isReady(String placeId);

    public abstract void loadAd(Activity activity, String placeId, AdLoadCallback callback);

    public void logEvent(String str, String str2, String str3) {}

    public abstract void showAd(Activity activity, String placeId, AdLoadCallback callback);

    public abstract void setServerSideVerification(String placeId, String userId, String customData);
}
