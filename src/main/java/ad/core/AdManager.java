/*
 * Coordinates loading and showing ads across ad networks for configured ad places. The single
 * instance is created by init and works only after start, which subscribes to the place
 * configuration so that a non-empty network set rebuilds the map of per-network loaders. Each
 * place reaches its loader through its sid. showAd preloads on the main thread and retries every
 * 500 ms while not ready. showAdWithParams and loadAd wrap the caller's AdListener2 so that shows
 * and closes are recorded, and after a show through them the same place is queued for another
 * preload 500 ms later.
 */
package ad.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ad.holder.AdCallback;
import ad.holder.AdLoaderHandle;

import app.admob.AdLoadCallback;
import app.admob.AdLoader2;
import app.admob.AdLoaderFactory;

import ad.config.AdConfigSource;
import ad.config.AdPlace;
import ad.config.ImpressionTracker;

import java.util.HashMap;
import java.util.Set;

import me.freecall.callindia.ad.DataCache;
import me.freecall.callindia.ui.NativeAdActivity;

public class AdManager {
    private static AdManager instance;
    private AdConfigSource placeManager = null;
    private ImpressionTracker impressionTracker = null;
    private AdRevenueTracker revenueTracker;
    private Context context = null;
    /**
     * Set only by start; until then getLoader returns null, so every lookup fails and showAd keeps
     * rescheduling itself.
     */
    private boolean ready = false;
    private Handler mainHandler = null;
    /**
     * Loaders keyed by network sid, the value returned by a place's getSid; refreshLoadedAds
     * replaces the whole map rather than editing it.
     */
    HashMap<String, AdLoader2> loadedAds = new HashMap<>();

    private AdManager(Context context) {
        this.context = context;
        this.impressionTracker = new ImpressionTracker();
        this.placeManager = new AdConfigSource(context);
        // Bound to the main looper so that displayAd, which touches the Activity and the loaders,
        // runs on the UI thread whichever thread asked for it.
        this.mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PendingAdRequest reqObj = (PendingAdRequest) msg.obj;
                switch (msg.what) {
                    default:
                        return;
                    // Both message kinds, the 500 ms retry and the after-show reload, rerun showAd
                    // for the stored activity and place; the request holds no callback, so the
                    // rerun passes null.
                    case 1:
                    case 2:
                        AdManager.this.showAd(reqObj.activity, reqObj.placeId, null);
                }
            }
        };
        this.revenueTracker = new AdRevenueTracker(context);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
    }

    /**
     * Reuses loaders already in the map so their state survives, and creates and initializes the
     * rest through AdLoaderFactory; networks missing from the set are dropped, and any the factory
     * cannot build are skipped. Example: map {a, b} and set {b, c} give {b (same loader), c
     * (new)}. A null or empty set leaves the map untouched.
     */
    private synchronized void refreshLoadedAds(Set<String> networks) {
        if (networks != null && !networks.isEmpty()) {
            HashMap<String, AdLoader2> newLoadedAds = new HashMap<>();
            for (String network : networks) {
                AdLoader2 loader = AdManager.this.loadedAds.get(network);
                if (loader == null) {
                    loader = AdLoaderFactory.create(AdManager.this.context, network, AdManager.this.placeManager);
                    if (loader == null) continue;
                    loader.initialize();
                }
                newLoadedAds.put(network, loader);
            }
            AdManager.this.loadedAds = newLoadedAds;
        }
    }

    private AdLoader2 getLoader(String placeId) {
        if (!this.ready) {
            return null;
        }
        // The place's sid names the network whose loader serves it; a sid with no loader in the
        // map gives null.
        String adSid = this.placeManager.getPlace(placeId).getSid();
        if (!this.loadedAds.containsKey(adSid)) {
            return null;
        }
        return this.loadedAds.get(adSid);
    }

    public static AdManager getInstance() {
        return instance;
    }

    private void onPlacesUpdated(Set<String> networks) {
        this.refreshLoadedAds(networks);
    }

    /**
     * Starts loading an ad for the place into its loader rather than displaying one; the outcome
     * reaches no caller and is kept only as the loader's cached error for that place, which the
     * callbacks below set or clear.
     */
    private void displayAd(Activity activity, final String placeId, final AdShowCallback showCallback) {
        AdPlace place = this.placeManager.getPlace(placeId);
        int adType = place.getType();
        final AdLoader2 loader = this.getLoader(placeId);
        if (loader == null) {
            return;
        }
        // A destroyed Activity cannot host the load, so it is refused with 1010 before any limit
        // is checked.
        if (activity.isDestroyed()) {
            loader.cacheError(placeId, 1010, AdErrorMessages.errorMessage(1010));
            return;
        }
        // A nonzero limit code is translated by errorCodeFor; a code it does not know becomes -1,
        // whose message is empty.
        int checkCode = this.placeManager.checkLimit(29, placeId);
        if (checkCode != 0) {
            int error = this.errorCodeFor(checkCode);
            loader.cacheError(placeId, error, AdErrorMessages.errorMessage(error));
            return;
        }
        // Caching 1008 ("ad is loading") before loadAd marks the place as in progress; onAdLoaded
        // or onAlreadyLoaded clears it, and onAdLoadFailed overwrites it with the real failure.
        loader.cacheError(placeId, 1008, AdErrorMessages.errorMessage(1008));
        loader.loadAd(activity, placeId, new AdLoadCallback() {
            public void onAdDismissed(AdCallback adCallback) {
                placeManager.recordClosed(placeId);
            }

            public void onAdLoadFailed(AdCallback adCallback, int error, String message) {
                loader.cacheError(placeId, error, message);
            }

            public void onAdLoaded(AdCallback adCallback) {
                loader.removeCachedError(placeId);
            }

            public void onAlreadyLoaded(AdCallback adCallback) {
                impressionTracker.recordAlreadyLoaded(adType);
                loader.removeCachedError(placeId);
            }

            @Override
            public void onAlreadyLoading(AdCallback adCallback) {
                super.onAlreadyLoading(adCallback);
                AdErrorMessages.errorMessage(1017);
            }
        });
    }

    /**
     * Queues message 1 so that 500 ms later the handler reruns showAd and a new ad is preloaded
     * for the place that was just shown.
     */
    private void postShowMessage(final String adPlaceId, final Activity activity) {
        this.mainHandler.sendMessageDelayed(this.mainHandler.obtainMessage(1, 0, 0, new PendingAdRequest(activity, adPlaceId, null)), 500L);
    }

    /**
     * Maps a placeManager limit code to an AdErrorMessages code: 1→1006, 2→1012, 4→1002, 8→1005,
     * 16→1004, 32→1014, anything else→-1. Example: 8 yields 1005, "show interval limited".
     */
    public int errorCodeFor(int limitCode) {
        if (limitCode == 1) {
            return 1006;
        }
        if (limitCode == 2) {
            return 1012;
        }
        if (limitCode == 4) {
            return 1002;
        }
        if (limitCode == 8) {
            return 1005;
        }
        if (limitCode == 16) {
            return 1004;
        }
        if (limitCode != 32) {
            return -1;
        }
        return 1014;
    }

    /**
     * Call after init; ready is set last, once the places listener and revenue tracker are in
     * place, and loaders exist only after the listener reports networks.
     */
    public void start() {
        this.placeManager.setPlacesListener(networks -> AdManager.this.onPlacesUpdated(networks));
        this.revenueTracker.init();
        this.ready = true;
    }

    /**
     * True only when a loader exists for the place's network, the loader is ready, the place is
     * enabled and the loader holds a ready ad for this place; the checks stop at the first one
     * that fails.
     */
    public boolean isReady(String placeId) {
        AdLoader2 loader = this.getLoader(placeId);
        if (loader == null) {
            return false;
        }
        if (!loader.isReady()) {
            return false;
        }
        if (!this.placeManager.isEnabled(placeId)) {
            return false;
        }
        if (loader.isReady(placeId)) {
            return true;
        }
        return false;
    }

    public boolean isAnyReady(String[] placeIds) {
        if (placeIds == null) {
            return false;
        }
        int i = 0;
        while (i < placeIds.length) {
            if (this.isReady(placeIds[i])) {
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Once started, and with a ready loader, this preloads through displayAd. Until both hold, it
     * reposts itself every 500 ms for as long as that lasts.
     */
    public void showAd(Activity activity, String placeId, AdShowCallback callback) {
        if (!this.ready) {
            // not started yet, retry later
            this.mainHandler.sendMessageDelayed(this.mainHandler.obtainMessage(2, 0, 0, new PendingAdRequest(activity, placeId, callback)), 500L);
            return;
        }
        AdLoader2 loader = this.getLoader(placeId);
        // With no loader for the place's network, the request is dropped without retry or
        // callback.
        if (loader == null) {
            AdErrorMessages.errorMessage(1012);
            return;
        }
        if (!loader.isReady()) {
            this.mainHandler.sendMessageDelayed(this.mainHandler.obtainMessage(2, 0, 0, new PendingAdRequest(activity, placeId, callback)), 500L);
            return;
        }
        // On the main thread it preloads at once; from any other thread the request is posted
        // without delay, so displayAd still runs on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.displayAd(activity, placeId, callback);
        } else {
            this.mainHandler.sendMessage(this.mainHandler.obtainMessage(1, 0, 0, new PendingAdRequest(activity, placeId, callback)));
        }
    }

    public void showAds(Activity activity, String[] places, AdShowCallback callback) {
        int i = 0;
        if (places != null) {
            while (i < places.length) {
                this.showAd(activity, places[i], callback);
                ++i;
            }
        }
    }

    public void showAdWithCallback(Activity activity, String placeId, AdListener2 callback) {
        this.showAdWithParams(activity, placeId, callback, "", "");
    }

    /**
     * userId and customData (the rewarded ad's server-side verification) apply only to type-8
     * places, and only when both are non-empty.
     */
    public void showAdWithParams(Activity activity, final String placeId, final AdListener2 listener, String userId, String customData) {
        AdLoader2 loader = this.getLoader(placeId);
        String.format("place id:%s, ", TextUtils.isEmpty(placeId) ? "" : placeId);
        // Failures before a show still reach the listener, with an ad object built from the place
        // id and configuration.
        if (loader == null) {
            String msg = AdErrorMessages.errorMessage(1012);
            if (listener != null) {
                listener.onAdFailed(AdLoader2.buildAd(placeId, this.placeManager), 1012, msg);
            }
            return;
        }
        // Reports 1003 ("sdk not initialized") when the loader is not ready; unlike showAd,
        // nothing is retried here.
        if (!loader.isReady()) {
            String msg = AdErrorMessages.errorMessage(1003);
            if (listener != null) {
                listener.onAdFailed(AdLoader2.buildAd(placeId, this.placeManager), 1003, msg);
            }
            return;
        }
        AdLoadCallback adLoadCallback = new AdLoadCallback() {
            public void onAdDismissed(AdCallback callback) {
                placeManager.recordClosed(placeId);
                // The closed ad is the result that listeners read in onAdLoaded.
                onLoaded(callback);
                if (listener != null) {
                    listener.onAdClosed(callback);
                }
            }

            public void onLoaded(AdCallback callback) {
                if (listener != null) {
                    listener.onAdLoaded(callback);
                }
            }

            public void onAdShowFailed(AdCallback callback, int error, String message) {
                if (listener != null) {
                    listener.onAdFailed(callback, error, message);
                }
            }

            public void onRevenuePaid(AdCallback callback, float revenue) {
                revenueTracker.addLtv(revenue);
            }

            public void onAdShown(AdCallback callback) {
                // The show is recorded before the listener hears of it; then a preload is queued
                // for the place, and the show count feeds the revenue rules.
                placeManager.recordShown(placeId);
                if (listener != null) {
                    listener.onAdShown(callback);
                }
                AdManager.this.postShowMessage(placeId, activity);
                revenueTracker.addShowCount();
            }
        };
        AdPlace place = this.placeManager.getPlace(placeId);
        if (place.getType() == 8 && !userId.isEmpty() && !customData.isEmpty()) {
            loader.setServerSideVerification(placeId, userId, customData);
        }
        // Type-4 places open NativeAdActivity instead of going through the loader; the place id
        // and listener pass to it through DataCache under the activity's keys.
        if (place.getType() == 4) {
            Intent intent = new Intent(activity, NativeAdActivity.class);
            DataCache.getInstance().putData(NativeAdActivity.positionIdKey, placeId);
            DataCache.getInstance().putData(NativeAdActivity.listenerKey, listener);
            activity.startActivity(intent);
            return;
        }
        loader.showAd(activity, placeId, adLoadCallback);
    }

    public void showFirstAdWithCallback(Activity activity, String[] placeIds, AdListener2 callback) {
        this.showFirstAdWithParams(activity, placeIds, callback, "", "");
    }

    /**
     * Shows only the first place that isReady accepts; if none is ready, or placeIds is null,
     * nothing happens and the listener is not called.
     */
    public void showFirstAdWithParams(Activity activity, String[] placeIds, AdListener2 callback, String userId, String customData) {
        int i = 0;
        if (placeIds != null) {
            while (i < placeIds.length) {
                if (this.isReady(placeIds[i])) {
                    this.showAdWithParams(activity, placeIds[i], callback, userId, customData);
                    return;
                }
                ++i;
            }
        }
    }

    /**
     * Requests a native ad for the place and returns the loader's handle, with callbacks wired as
     * in showAdWithParams; unlike there, the loader's own readiness is not checked first.
     */
    public AdLoaderHandle loadAd(Activity activity, final String placeId, final AdListener2 listener) {
        String adTag = String.format("place id:%s, ", TextUtils.isEmpty(placeId) ? "" : placeId);
        final AdLoader2 loader = this.getLoader(placeId);
        // Without a loader, the listener gets 1012 with no ad and a tagged message, and null is
        // returned. Example: place "p1" gives "place id:p1, get loader failed: ad place no sdk
        // type".
        if (loader == null) {
            String msg = AdErrorMessages.errorMessage(1012);
            if (listener != null) {
                listener.onAdFailed(null, 1012, new StringBuilder(adTag).append("get loader failed: ").append(msg).toString());
            }
            return null;
        }
        return loader.getNativeAd(placeId, new AdLoadCallback() {
            public void onAdDismissed(AdCallback callback) {
                placeManager.recordClosed(placeId);
                // The closed ad is the result that listeners read in onAdLoaded.
                onLoaded(callback);
                if (listener != null) {
                    listener.onAdClosed(callback);
                }
            }

            public void onLoaded(AdCallback callback) {
                if (listener != null) {
                    listener.onAdLoaded(callback);
                }
            }

            public void onAdShowFailed(AdCallback callback, int error, String message) {
                if (listener != null) {
                    listener.onAdFailed(callback, error, message);
                }
            }

            public void onRevenuePaid(AdCallback callback, float revenue) {
                revenueTracker.addLtv(revenue);
            }

            public void onAdShown(AdCallback callback) {
                placeManager.recordShown(placeId);
                if (listener != null) {
                    listener.onAdShown(callback);
                }
                AdManager.this.postShowMessage(placeId, activity);
                revenueTracker.addShowCount();
            }
        });
    }

    private class PendingAdRequest {
        Activity activity;
        String placeId;

        PendingAdRequest(Activity activity, String placeId, AdShowCallback callback) {
            this.activity = activity;
            this.placeId = placeId;
        }
    }
}
