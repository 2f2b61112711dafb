package app.admob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ad.config.AdConfigSource;
import ad.holder.AdCallback;
import ad.holder.AdLoaderHandle;

import java.util.HashMap;

/**
 * Base for ad network loaders. It keeps the last error per ad unit id.
 */
public abstract class AdLoader2 {
    private boolean enabled = false;
    private AdConfigSource listener = null;
    private Context context = null;
    /**
     * Keyed by ad unit id. Every read and write synchronizes on this map.
     */
    private HashMap<String, ErrorInfo> cache = new HashMap<>();

    static class ErrorInfo {
        private int code;
        private String message;

        public ErrorInfo(int i, String str) {
            this.code = i;
            this.message = str;
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            // Never returns null; a missing message becomes an empty string.
            return this.message != null ? this.message : "";
        }
    }

    AdLoader2(Context context, AdConfigSource bVar) {
        this.context = context;
        this.listener = bVar;
    }

    /**
     * The place is attached only when a source is given. Otherwise the ad carries just its place id.
     */
    public static AdCallback buildAd(String type, AdConfigSource bVar) {
        AdCallback aVar = new AdCallback();
        aVar.setPlaceId(type);
        if (bVar != null) {
            aVar.setPlace(bVar.getPlace(type));
        }
        return aVar;
    }

    protected AdCallback createAd(String str) {
        return buildAd(str, getConfigSource());
    }

    public abstract AdLoaderHandle getNativeAd(String str, AdLoadCallback callback);

    public Context getContext() {
        return this.context;
    }

    public boolean isReady() {
        return this.enabled;
    }

    public AdConfigSource getConfigSource() {
        return this.listener;
    }

    /**
     * Returns null for a null or empty id, or when no error is cached for it.
     */
    public ErrorInfo getErrorInfo(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ErrorInfo cVar;
        synchronized (this.cache) {
            cVar = (ErrorInfo) this.cache.get(str);
        }
        return cVar;
    }

    /**
     * Null or empty ids are ignored.
     */
    public void removeCachedError(String str) {
        if (!TextUtils.isEmpty(str)) {
            synchronized (this.cache) {
                this.cache.remove(str);
            }
        }
    }

    public void setInitialized(boolean z) {
        this.enabled = z;
    }

    public abstract void initialize();

    /**
     * Null or empty ids are ignored. For a permanent error, any cached entry is removed instead of
     * stored. Other errors replace the previous entry for that id.
     */
    public void cacheError(String adUnitId, int code, String message) {
        if (!TextUtils.isEmpty(adUnitId)) {
            if (isPermanentError(adUnitId)) {
                synchronized (this.cache) {
                    this.cache.remove(adUnitId);
                }
                return;
            }
            synchronized (this.cache) {
                this.cache.put(adUnitId, new ErrorInfo(code, message));
            }
        }
    }

    public abstract boolean isPermanentError(String id);

    public abstract boolean isReady(String placeId);

    public abstract void loadAd(Activity activity, String id, AdLoadCallback callback);

    public void logEvent(String str, String str2, String str3) {}

    public abstract void showAd(Activity activity, String id, AdLoadCallback callback);

    public abstract void setServerSideVerification(String placeId, String userId, String customData);
}
