/*
 * Adapts the Google Mobile Ads SDK to AdLoader2, loading and showing app-open, interstitial,
 * native, rewarded and rewarded-interstitial ads by place id. loadAd and showAd read the place
 * type (1, 2, 4, 8 or 16) from the config source and dispatch to a per-format method, and each
 * format keeps at most one AdHolder per place id in its own map. A load stores a holder with state
 * 2 before the SDK request, and the SDK callbacks later set state 1 with the ad, or state 3, and
 * notify the listener. Showing, or handing out a native ad through getNativeAd, removes the holder
 * before wiring click, dismiss, impression and revenue callbacks to it. initialize starts the SDK
 * on a new thread.
 */
package app.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import ad.config.AdConfigSource;
import ad.config.AdPlace;
import ad.core.AdErrorMessages;
import ad.holder.AdCallback;
import ad.holder.AdHolder;
import ad.holder.AdLoaderHandle;
import ad.holder.FullScreenCallback;

import java.util.HashMap;

/**
 * Adds no state beyond the five holder maps; the context, config source, initialized flag and the
 * error lookups used by the show paths come from AdLoader2 through getContext, getConfigSource,
 * setInitialized, getErrorInfo and cacheError.
 */
public class AdMobAdapter extends  AdLoader2 {

    /**
     * Holders for type 1 places, keyed by place id. A holder is put here when its load starts and
     * stays through success or failure; it leaves the map when shown, or when a later load or show
     * finds it neither loading nor ready.
     */
    HashMap<String, AdHolder> appOpenAds = new HashMap<>();
    /**
     * Holders for type 2 places, with the same put-on-load, remove-on-show lifecycle as the
     * app-open map.
     */
    HashMap<String, AdHolder> interstitialAds = new HashMap<>();

    /**
     * Holders for type 4 places; unlike the other maps, each holder here wraps an AdLoaderHandle
     * rather than the SDK ad, and leaves the map through getNativeAd instead of showAd.
     */
    HashMap<String, AdHolder> nativeAds = new HashMap<>();

    /**
     * Holders for type 8 places; setServerSideVerification also reads this map to reach the loaded
     * RewardedAd.
     */
    HashMap<String, AdHolder> rewardedAds = new HashMap<>();

    /**
     * Holders for type 16 places, with the same lifecycle as the interstitial map.
     */
    HashMap<String, AdHolder> rewardedInterstitialAds = new HashMap<>();
    /**
     * Passes both arguments straight to AdLoader2; the SDK is not started until initialize is
     * called.
     */
    public AdMobAdapter(Context context, AdConfigSource configSource) {
        super(context,configSource);
    }

    /**
     * Success path of a native load, called from the forNativeAd lambda in loadNativeAd. The
     * placeholder handle the holder was created with is replaced by a new AdLoaderHandle around
     * the delivered NativeAd. Load time, source name and state 1 are then set, and response info
     * is copied before the listener hears onAdLoaded, so the listener sees a fully filled holder.
     */
    private void onNativeAdLoaded(AdHolder holder, AdLoadCallback loadCallback, NativeAd nativeAd) {
        holder.setAd(new AdLoaderHandle(nativeAd));
        holder.setLoadTime(System.currentTimeMillis());
        holder.setSource(getConfigSource().getSourceName());
        holder.setState(1);

        // Reads the handle back from the holder; the cast holds because setAd just stored an
        // AdLoaderHandle.
        AdLoaderHandle nativeHandle = (AdLoaderHandle) (holder.getAd());
        // Binding comes after setAd, so the handle bound to the holder is the same one the holder
        // now returns from getAd.
        nativeHandle.bind(holder);
        // Unlike the other formats, response info is copied after state 1 is set rather than
        // before setAd; either way it is filled before the listener runs.
        fillResponseInfo(holder,nativeAd.getResponseInfo());

        if(loadCallback !=null){
            loadCallback.onAdLoaded(holder);
        }
    }

    /**
     * Loads one app-open ad per place id. An existing holder that is loading or ready ends the
     * call with a listener notice; any other existing holder is discarded and a new request is
     * made.
     */
    private void loadAppOpenAd(Activity activity, String placeId, AdLoadCallback listener ) {
        AdHolder existing  = appOpenAds.get(placeId);
        if(existing != null){
            if(existing.isLoading()){
                if(listener != null){
                    listener.onAlreadyLoading(existing);
                }
                return;
            }else{
                if(existing.isReady()){
                    if(listener != null){
                        listener.onAlreadyLoaded(existing);
                    }
                    return;
                }else{
                    // Dropping the old holder lets the put below insert a fresh one; the old
                    // holder's ad, if any, is not touched here.
                    appOpenAds.remove(placeId);
                }
            }
        }

        // The new holder starts with no ad. State 2 is set and the holder stored before the SDK
        // request, so a repeat call for this place during the request finds it in the map and is
        // answered through the checks above.
        AdHolder holder = new AdHolder(null);
        holder.setPlaceId(placeId);
        holder.setState(2);
        holder.setPlatform("admob");
        // ensurePlace runs before every getPlace call that follows in this method.
        getConfigSource().ensurePlace(placeId);
        holder.setPlace(getConfigSource().getPlace(placeId));
        appOpenAds.put(placeId,holder);
        Log.d("ADAPI_AdMobLoader","loadAppOpenAd plaice id:"+holder.getPlacement()+",unit id="+holder.getUnitId() );

        AdRequest adRequest = new AdRequest.Builder().build();
        // The unit id comes from the place's config. The anonymous callback captures holder and
        // listener, and either of its methods runs later on the SDK's schedule, after
        // loadAppOpenAd has returned.
        AppOpenAd.load(activity, getConfigSource().getPlace(placeId).getUnitId(), adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Success: response info is copied first, then the ad, load time in epoch
                // milliseconds, source name and state 1 are set, and the listener is told last, so
                // its onAdLoaded sees every field filled.
                setResponseInfo(AdMobAdapter.this,holder,ad.getResponseInfo());
                holder.setAd(ad);
                holder.setLoadTime(System.currentTimeMillis());
                holder.setSource(getConfigSource().getSourceName());
                holder.setState(1);
                if(listener!=null){
                    listener.onAdLoaded(holder);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Failure: state 3 is set, and the holder keeps a null ad and stays in the map;
                // the next load or show for this place finds it and, if it is neither loading nor
                // ready, removes it.
                holder.setState(3);
                setResponseInfo(AdMobAdapter.this,holder,loadAdError.getResponseInfo());
                if(listener!=null){
                    listener.onAdLoadFailed(holder,loadAdError.getCode(),loadAdError.getMessage());
                }
            }
        });

    }




    /**
     * Same flow as loadAppOpenAd for type 2 places: an existing loading holder yields
     * onAlreadyLoading, a ready one onAlreadyLoaded, and any other is removed so a new request can
     * start.
     */
    private void loadInterstitialAd(Activity activity, String placeId, AdLoadCallback listener) {
        AdHolder existing = interstitialAds.get(placeId);
        if (existing != null) {
            if (existing.isLoading()) {
                if(listener!=null){
                    listener.onAlreadyLoading(existing);
                }
                return;
            } else {
                if (existing.isReady()) {
                    if(listener!=null){
                        listener.onAlreadyLoaded(existing);
                    }
                    return;
                }else{
                    //已经加载失败的，重新加载

                    interstitialAds.remove(placeId);
                }
            }
        }

        // Fresh holder with no ad and state 2, stored before the request so overlapping calls for
        // the place see it.
        AdHolder holder = new AdHolder(null);
        holder.setPlaceId(placeId);
        holder.setState(2);
        holder.setPlatform("admob");
        getConfigSource().ensurePlace(placeId);
        holder.setPlace(getConfigSource().getPlace(placeId));
        interstitialAds.put(placeId, holder);


        AdRequest request = new AdRequest.Builder().build();
        // The InterstitialAdLoadCallback fires after this method returns; both branches write to
        // the holder captured here, even if it has since been removed from the map.
        InterstitialAd.load(activity, getConfigSource().getPlace(placeId).getUnitId(), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                setResponseInfo(AdMobAdapter.this,holder,ad.getResponseInfo());


                holder.setAd(ad);
                holder.setLoadTime(System.currentTimeMillis());
                holder.setSource(getConfigSource().getSourceName());
                holder.setState(1);

                if (listener != null) {
                    listener.onAdLoaded(holder);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the holder is left in the map with state 3 and no ad;
                // showInterstitialAd or a later load removes it.
                holder.setState(3);
                setResponseInfo(AdMobAdapter.this,holder,loadAdError.getResponseInfo());

                if (listener != null) {
                    listener.onAdLoadFailed(holder, loadAdError.getCode(), loadAdError.getMessage());
                }
            }
        });

    }

    /**
     * Native variant of the load flow, with three differences. A stale holder's AdLoaderHandle is
     * released before removal, the new holder carries a placeholder AdLoaderHandle from the start,
     * and the request goes through an AdLoader whose AdListener also tracks impressions and clicks
     * for the life of the ad.
     */
    private void loadNativeAd(Activity activity,String placeId, AdLoadCallback listener) {
        AdHolder existing = nativeAds.get(placeId);
        if(existing != null) {
            if (existing.isLoading()) {
                if(listener!=null){
                    listener.onAlreadyLoading(existing);
                }
                return;
            } else {
                if (existing.isReady()) {
                    if(listener!=null){
                        listener.onAlreadyLoaded(existing);
                    }
                    return;
                }else{
                    //已经加载失败的，重新加载
                    if(existing.getAd()!=null){
                        // The cast relies on every native holder carrying an AdLoaderHandle:
                        // either the placeholder created below or the one set in onNativeAdLoaded.
                        AdLoaderHandle nativeHandle = (AdLoaderHandle) existing.getAd();
                        nativeHandle.release();
                    }
                    nativeAds.remove(placeId);
                }
            }
        }


        // Placeholder handle built from the platform name, so getAd() on a native holder is
        // non-null even while loading; onNativeAdLoaded replaces it with a handle around the
        // loaded NativeAd.
        AdLoaderHandle nativeHandle = new AdLoaderHandle("admob");

        AdHolder holder = new AdHolder(nativeHandle);
        holder.setPlaceId(placeId);
        holder.setPlatform("admob");
        holder.setState(2);
        getConfigSource().ensurePlace(placeId);
        holder.setPlace(getConfigSource().getPlace(placeId));
        nativeAds.put(placeId, holder);

        // On success the forNativeAd lambda hands the NativeAd to onNativeAdLoaded; failures,
        // impressions and clicks arrive through the AdListener below, and each acts on the
        // captured holder.
        AdLoader adLoader = new AdLoader.Builder(activity, getConfigSource().getPlace(placeId).getUnitId())
                .forNativeAd(it -> onNativeAdLoaded(holder, listener, it))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Failure mirrors the other formats: state 3, response info copied, and
                        // the listener told the SDK's code and message.
                        holder.setState(3);
                        setResponseInfo(AdMobAdapter.this,holder,loadAdError.getResponseInfo());

                        if (listener != null) {
                            listener.onAdLoadFailed(holder, loadAdError.getCode(), loadAdError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Native impressions come from the loader's listener, not from a
                        // full-screen callback. The holder is marked first, then onAdShown goes to
                        // the callback that getNativeAd set on the handle, and is skipped when
                        // none has been set yet.
                        holder.markImpression();

                        // Reads the current handle, which after a successful load is the one
                        // created in onNativeAdLoaded.
                        AdLoaderHandle handle = (AdLoaderHandle) holder.getAd();
                        if(handle!=null &&handle.getCallback() != null) {
                            handle.getCallback().onAdShown(holder);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        holder.markClicked();
                    }

                    @Override
                    public void onAdSwipeGestureClicked() {
                        // Swipe clicks only run the default AdListener behaviour; the holder is
                        // not marked clicked for them.
                        super.onAdSwipeGestureClicked();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        // A single default request; the AdLoader itself is not stored after this call.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Type 8 load, following loadInterstitialAd step for step, except that the place is read once
     * into a local and its unit id is reused for the request.
     */
    private void loadRewardedAd(Activity activity, String placeId, AdLoadCallback listener) {
        AdHolder existing = rewardedAds.get(placeId);
        if (existing != null) {
            if (existing.isLoading()) {
                if(listener!=null){
                    listener.onAlreadyLoading(existing);
                }
                return;
            } else {
                if (existing.isReady()) {
                    if(listener!=null){
                        listener.onAlreadyLoaded(existing);
                    }
                    return;
                }else{
                    //已经加载失败的，重新加载

                    rewardedAds.remove(placeId);
                }
            }
        }


        AdHolder holder = new AdHolder(null);
        holder.setPlaceId(placeId);
        holder.setState(2);
        holder.setPlatform("admob");
        getConfigSource().ensurePlace(placeId);
        AdPlace place = getConfigSource().getPlace(placeId);
        holder.setPlace(place);
        rewardedAds.put(placeId, holder);

        AdRequest request = new AdRequest.Builder().build();
        // A successful load stores the RewardedAd on the holder, which is where
        // setServerSideVerification finds it before the ad is shown.
        RewardedAd.load(activity, place.getUnitId(), request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                setResponseInfo(AdMobAdapter.this,holder,rewardedAd.getResponseInfo());

                holder.setAd(rewardedAd);
                holder.setLoadTime(System.currentTimeMillis());
                holder.setSource(getConfigSource().getSourceName());
                holder.setState(1);
                if (listener != null) {
                    listener.onAdLoaded(holder);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                holder.setState(3);
                setResponseInfo(AdMobAdapter.this,holder,loadAdError.getResponseInfo());

                if (listener != null) {
                    listener.onAdLoadFailed(holder, loadAdError.getCode(), loadAdError.getMessage());
                }
            }
        });

    }

    /**
     * Type 16 load with the same reuse, replace and callback steps as loadRewardedAd, using the
     * rewarded-interstitial map and SDK class.
     */
    private void loadRewardedInterstitialAd(Activity activity, String placeId, AdLoadCallback listener) {
        AdHolder existing = rewardedInterstitialAds.get(placeId);
        if (existing != null) {
            if (existing.isLoading()) {
                if(listener!=null){
                    listener.onAlreadyLoading(existing);
                }
                return;
            } else {
                if (existing.isReady()) {
                    if(listener!=null){
                        listener.onAlreadyLoaded(existing);
                    }
                    return;
                }else{
                    //已经加载失败的，重新加载

                    rewardedInterstitialAds.remove(placeId);
                }
            }
        }


        AdHolder holder = new AdHolder(null);
        holder.setPlaceId(placeId);
        holder.setState(2);
        holder.setPlatform("admob");
        getConfigSource().ensurePlace(placeId);
        AdPlace place = getConfigSource().getPlace(placeId);
        holder.setPlace(place);
        rewardedInterstitialAds.put(placeId, holder);

        AdRequest request = new AdRequest.Builder().build();
        // Load results land on the captured holder: state 1 with the ad on success, state 3 with a
        // null ad on failure.
        RewardedInterstitialAd.load(activity, place.getUnitId(), request, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                setResponseInfo(AdMobAdapter.this,holder,rewardedInterstitialAd.getResponseInfo());

                holder.setAd(rewardedInterstitialAd);
                holder.setLoadTime(System.currentTimeMillis());
                holder.setSource(getConfigSource().getSourceName());
                holder.setState(1);
                if (listener != null) {
                    listener.onAdLoaded(holder);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                holder.setState(3);
                setResponseInfo(AdMobAdapter.this,holder,loadAdError.getResponseInfo());

                if (listener != null) {
                    listener.onAdLoadFailed(holder, loadAdError.getCode(), loadAdError.getMessage());
                }
            }
        });

    }





    /**
     * Shows the cached type 1 ad once. No holder, a loading holder, or a holder that is neither
     * loading nor ready each ends in onAdShowFailed. A ready holder is removed from the map,
     * marked as an impression, and shown with dismiss, failure, click and revenue callbacks
     * attached.
     */
    private void showAppOpenAd(Activity activity, String placeId, AdLoadCallback listener) {
        AdHolder holder = appOpenAds.get(placeId);

        // The place's stored error, or code 1000 when none is stored, is the code reported by the
        // no-holder, loading and non-retry branches below.
        ErrorInfo errorInfo = getErrorInfo(placeId);
        if(errorInfo ==null){
            errorInfo =new ErrorInfo(1000,AdErrorMessages.errorMessage(1000));
        }

        // With no cached holder the listener receives the holder from createAd instead of a null.
        if (holder == null) {
            if(listener!=null){
                listener.onAdShowFailed(createAd(placeId), errorInfo.getCode(),
                        errorInfo.getMessage());
            }
            return;
        } else {
            // A load still in flight is left in the map, so it can still finish and be shown by a
            // later call.
            if (holder.isLoading()) {
                if(listener!=null){
                    listener.onAdShowFailed(holder, errorInfo.getCode(),
                            errorInfo.getMessage());
                }
                return;
            } else {
                if (holder.isReady()) {
                    // The cast holds because loadAppOpenAd only ever calls setAd with the
                    // AppOpenAd it received.
                    AppOpenAd ad = (AppOpenAd) holder.getAd();
                    // Callbacks are attached before show is called; each acts on the captured
                    // holder, which has been removed from the map by the time show runs.
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdClicked() {
                            holder.markClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dismissal marks the holder closed before telling the listener.
                            holder.markClosed();
                            if(listener!=null){
                                listener.onAdDismissed(holder);
                            }
                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show is also marked closed, so the holder gets the closed
                            // mark whichever way the show ends.
                            holder.markClosed();
                            if (listener != null) {
                                listener.onAdShowFailed(holder, adError.getCode(), adError.getMessage());
                            }
                            Log.d("ADAPI_AdMobLoader","showAppOpenAd "+adError.getMessage()+":"+adError.getCode() );
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // No impression mark here: this format marks it just before show is
                            // called.
                            if (listener != null) {
                                listener.onAdShown(holder);
                            }
                        }
                    });
                    ad.setOnPaidEventListener(adValue -> {
                        // Revenue is the SDK's micro-unit value divided by 1000 as a float; for
                        // example, 2,500,000 micros becomes 2500.0.
                        float amount = adValue.getValueMicros() / 1000f;
                        if (listener != null) {
                            listener.onRevenuePaid(holder, amount);
                        }
                    });

                    // Because the holder is removed before show, a loadAd for this place made
                    // while the ad is on screen starts a new request instead of finding this
                    // holder.
                    appOpenAds.remove(placeId);
                    // The impression is marked before the SDK reports the ad as shown, so it is
                    // recorded even if the show later fails.
                    holder.markImpression();

                    ad.show(activity);
                    return;
                } else {
                    // A holder that is neither loading nor ready is dropped; when it may be
                    // retried, error 1019 is both reported for the place and sent to the listener,
                    // otherwise the stored error is sent.
                    appOpenAds.remove(placeId);
                    // canRetry only chooses which error the listener sees; the holder was removed
                    // above in both cases.
                    if(holder.canRetry()){
                        cacheError(placeId, 1019,AdErrorMessages.errorMessage(1019));
                        if(listener!=null){
                            listener.onAdShowFailed(holder, 1019,AdErrorMessages.errorMessage(1019));
                        }

                    }else{
                        if(listener!=null){
                            listener.onAdShowFailed(holder, errorInfo.getCode(),
                                    errorInfo.getMessage());
                        }
                    }
                    return;
                }
            }
        }
    }
    /**
     * Same branch structure as showAppOpenAd for type 2 holders. The impression is marked when the
     * SDK reports the ad shown rather than before show is called, and show failures are not
     * logged.
     */
    private void showInterstitialAd(Activity activity, String placeId, AdLoadCallback listener) {
        AdHolder holder = interstitialAds.get(placeId);

        // Stored error for the place, or the code 1000 default, used by every failure branch
        // except the retry one.
        ErrorInfo errorInfo = getErrorInfo(placeId);
        if(errorInfo ==null){
            errorInfo =new ErrorInfo(1000,AdErrorMessages.errorMessage(1000));
        }

        if (holder == null) {
            if(listener!=null){
                listener.onAdShowFailed(createAd(placeId), errorInfo.getCode(),
                        errorInfo.getMessage());
            }
            return;
        } else {
            if (holder.isLoading()) {
                if(listener!=null){
                    listener.onAdShowFailed(holder, errorInfo.getCode(),
                            errorInfo.getMessage());
                }
                return;
            } else {
                if (holder.isReady()) {
                    InterstitialAd ad = (InterstitialAd) holder.getAd();
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdClicked() {
                            holder.markClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            holder.markClosed();
                            if(listener!=null){
                                listener.onAdDismissed(holder);
                            }
                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            holder.markClosed();
                            if (listener != null) {
                                listener.onAdShowFailed(holder, adError.getCode(), adError.getMessage());
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The impression is marked once the SDK confirms the ad is on screen,
                            // and only then does the listener hear onAdShown.
                            holder.markImpression();
                            if (listener != null) {
                                        listener.onAdShown(holder);
                            }
                        }
                    });
                    ad.setOnPaidEventListener(adValue -> {
                        float amount = adValue.getValueMicros() / 1000f;
                        if (listener != null) {
                            listener.onRevenuePaid(holder, amount);
                        }
                    });
                    // Taken out of the map before show, so the ad is handed out once and a new
                    // load can start for the place.
                    interstitialAds.remove(placeId);

                    ad.show(activity);
                    return;
                } else {
                    interstitialAds.remove(placeId);
                    // The holder is already out of the map. canRetry only selects between error
                    // 1019, which is also passed to cacheError, and the stored or default error.
                    if(holder.canRetry()){
                        cacheError(placeId, 1019,AdErrorMessages.errorMessage(1019));
                        if(listener!=null){
                            listener.onAdShowFailed(holder, 1019,AdErrorMessages.errorMessage(1019));
                        }

                    }else{
                        if(listener!=null){
                            listener.onAdShowFailed(holder, errorInfo.getCode(),
                                    errorInfo.getMessage());
                        }
                    }
                    return;
                }
            }
        }

    }

    /**
     * Type 8 show, the same as showInterstitialAd plus a reward listener passed to show.
     */
    private void showRewardedAd(Activity activity, String placeId, AdLoadCallback listener) {
        AdHolder holder = rewardedAds.get(placeId);
        ErrorInfo errorInfo = getErrorInfo(placeId);
        if(errorInfo ==null){
            errorInfo =new ErrorInfo(1000,AdErrorMessages.errorMessage(1000));
        }

        if (holder == null) {
            if(listener!=null){
                listener.onAdShowFailed(createAd(placeId), errorInfo.getCode(),
                        errorInfo.getMessage());
            }
            return;
        } else {
            if (holder.isLoading()) {
                if(listener!=null){
                    listener.onAdShowFailed(holder, errorInfo.getCode(),
                            errorInfo.getMessage());
                }
                return;
            } else {
                if (holder.isReady()) {
                    // Any server-side verification options from setServerSideVerification were set
                    // on this same RewardedAd object before it reaches show.
                    RewardedAd ad = (RewardedAd) holder.getAd();
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdClicked() {
                            holder.markClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            holder.markClosed();
                            if(listener!=null){
                                listener.onAdDismissed(holder);
                            }
                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            holder.markClosed();
                            if (listener != null) {
                                listener.onAdShowFailed(holder, adError.getCode(), adError.getMessage());
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            holder.markImpression();
                            if (listener != null) {
                                listener.onAdShown(holder);
                            }
                        }
                    });
                    ad.setOnPaidEventListener(adValue -> {
                        float amount = adValue.getValueMicros() / 1000f;
                        if (listener != null) {
                            listener.onRevenuePaid(holder, amount);
                        }
                    });
                    rewardedAds.remove(placeId);

                    // The reward listener only marks the holder rewarded; the RewardItem's type
                    // and amount are not read, and the AdLoadCallback is not told about the
                    // reward.
                    ad.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            holder.markRewarded();
                        }
                    });
                    return;
                } else {
                    rewardedAds.remove(placeId);
                    if(holder.canRetry()){
                        cacheError(placeId, 1019,AdErrorMessages.errorMessage(1019));
                        if(listener!=null){
                            listener.onAdShowFailed(holder, 1019,AdErrorMessages.errorMessage(1019));
                        }

                    }else{
                        if(listener!=null){
                            listener.onAdShowFailed(holder, errorInfo.getCode(),
                                    errorInfo.getMessage());
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Shows the cached rewarded interstitial, with the same revenue listener as the other formats.
     */
    private void showRewardedInterstitialAd(Activity activity, String placeId, AdLoadCallback listener) {
        AdHolder holder = rewardedInterstitialAds.get(placeId);
        ErrorInfo errorInfo = getErrorInfo(placeId);
        if(errorInfo ==null){
            errorInfo =new ErrorInfo(1000,AdErrorMessages.errorMessage(1000));
        }

        if (holder == null) {
            if(listener!=null){
                listener.onAdShowFailed(createAd(placeId), errorInfo.getCode(),
                        errorInfo.getMessage());
            }
            return;
        } else {
            if (holder.isLoading()) {
                if(listener!=null){
                    listener.onAdShowFailed(holder, errorInfo.getCode(),
                            errorInfo.getMessage());
                }
                return;
            } else {
                if (holder.isReady()) {
                    // The cast holds because loadRewardedInterstitialAd only stores
                    // RewardedInterstitialAd instances on this map's holders.
                    RewardedInterstitialAd ad = (RewardedInterstitialAd) holder.getAd();
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdClicked() {
                            holder.markClicked();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            holder.markClosed();
                            if(listener!=null){
                                listener.onAdDismissed(holder);
                            }
                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            holder.markClosed();
                            if (listener != null) {
                                listener.onAdShowFailed(holder, adError.getCode(), adError.getMessage());
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The impression is recorded on the SDK's shown event, as in the
                            // rewarded format.
                            holder.markImpression();
                            if (listener != null) {
                                        listener.onAdShown(holder);
                            }
                        }
                    });
                    ad.setOnPaidEventListener(adValue -> {
                        float amount = adValue.getValueMicros() / 1000f;
                        if (listener != null) {
                            listener.onRevenuePaid(holder, amount);
                        }
                    });
                    // Removed before show, matching the other show methods, so the same ad is not
                    // handed out twice.
                    rewardedInterstitialAds.remove(placeId);

                    // The reward callback marks the holder only; no listener method is called for
                    // the reward.
                    ad.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            holder.markRewarded();
                        }
                    });
                    return;
                } else {
                    rewardedInterstitialAds.remove(placeId);
                    // A holder that is neither loading nor ready ends here after removal, with
                    // 1019 when canRetry is true and the stored or default error otherwise.
                    if(holder.canRetry()){
                        cacheError(placeId, 1019,AdErrorMessages.errorMessage(1019));
                        if(listener!=null){
                            listener.onAdShowFailed(holder, 1019,AdErrorMessages.errorMessage(1019));
                        }

                    }else{
                        if(listener!=null){
                            listener.onAdShowFailed(holder, errorInfo.getCode(),
                                    errorInfo.getMessage());
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Static entry point used by the anonymous SDK callbacks, which pass AdMobAdapter.this; it
     * forwards to the private fillResponseInfo.
     */
    static void setResponseInfo(AdMobAdapter adapter, AdCallback holder, ResponseInfo responseInfo) {
        adapter.fillResponseInfo(  holder, responseInfo);
    }

    /**
     * Copies adapter name, adapter id and response id from the SDK response onto the holder. A
     * null holder or null response makes this a no-op, and when the response has no loaded adapter
     * info none of the three fields is written, the response id included.
     */
    private void fillResponseInfo(AdCallback holder, ResponseInfo responseInfo) {
        if(holder == null || responseInfo == null){
            return;
        }
        AdapterResponseInfo adapterInfo = responseInfo.getLoadedAdapterResponseInfo();
        if(adapterInfo != null){
            holder.setAdapterName(adapterInfo.getAdSourceInstanceName());
            holder.setAdapterId(adapterInfo.getAdSourceInstanceId());
            holder.setResponseId(responseInfo.getResponseId());
        }
    }

    /**
     * The status argument is ignored; completion of MobileAds.initialize alone sets the
     * initialized flag.
     */
    private void onInitializationComplete(InitializationStatus initializationStatus) {
        setInitialized(true);
    }

    private void initMobileAds() {
        // The completion lambda runs whenever the SDK calls back, after initMobileAds has
        // returned.
        MobileAds.initialize(getContext(), status -> onInitializationComplete(status));
    }



    @Override
    public void initialize() {
        // Each call starts a new thread that runs MobileAds.initialize, so the caller is not
        // blocked; calling it twice starts two threads.
        new Thread(() -> initMobileAds()).start();
    }


    /**
     * AdMob reports no error that would end a place for good.
     */
    @Override
    public boolean isPermanentError(String placeId) {
        return false;
    }

    /**
     * Answers from the format map that matches the place type. It returns false for an unknown
     * type or a missing holder, and otherwise the holder's own isReady; no load is triggered.
     */
    @Override
    public boolean isReady(String placeId) {
        int type = getConfigSource().getPlace(placeId).getType();
        if(type == 2){
            AdHolder holder = interstitialAds.get(placeId);
            if(holder!=null) {
                return holder.isReady();
            }else{
                return false;
            }
        }else  if(type == 1){
            AdHolder holder = appOpenAds.get(placeId);
            if(holder!=null) {
                return holder.isReady();
            }else{
                return false;
            }
        }else if (type == 4) {
            AdHolder holder = nativeAds.get(placeId);
            if(holder!=null) {
                return holder.isReady();
            }else{
                return false;
            }
        }else if (type == 8) {
            AdHolder holder = rewardedAds.get(placeId);
            if(holder!=null) {
                return holder.isReady();
            }else{
                return false;
            }
        }else if (type == 16) {
            AdHolder holder = rewardedInterstitialAds.get(placeId);
            if(holder!=null) {
                return holder.isReady();
            }else{
                return false;
            }
        }
        return false;


    }


    /**
     * Dispatches on the place type: 2 interstitial, 1 app-open, 4 native, 8 rewarded, 16 rewarded
     * interstitial. Any other value, for example 32, is reported through onAdLoadFailed with a
     * createAd holder and code 1018, and no request is made.
     */
    @Override
    public void loadAd(Activity activity, String placeId, AdLoadCallback listener) {

        int type = getConfigSource().getPlace(placeId).getType();
        if(type == 2){
            loadInterstitialAd(activity,placeId,listener);
        }else  if(type == 1){
            loadAppOpenAd(activity,placeId,listener);
        }else if (type == 4) {
            loadNativeAd(activity,placeId,listener);
        }else if (type == 8) {
            loadRewardedAd(activity,placeId,listener);
        }else if (type == 16) {
            loadRewardedInterstitialAd(activity,placeId,listener);
        }else{
            if(listener!=null) {
                listener.onAdLoadFailed(createAd(placeId), 1018, AdErrorMessages.errorMessage(1018));
            }
        }

    }

    @Override
    public void setServerSideVerification(String placeId,String userId,String customData) {
        // Verification options are only applied for type 8, and only when a rewarded holder with
        // a loaded ad is cached for the place.
        int type = getConfigSource().getPlace(placeId).getType();
        if (type == 8) {
            AdHolder holder = rewardedAds.get(placeId);
            // The holder's ad is null while its load is in flight or after it failed.
            if(holder!=null && holder.getAd()!=null) {
                RewardedAd rewardedAd = (RewardedAd) holder.getAd();
                // Options built from userId and customData are set on the loaded ad. This has to
                // happen before showRewardedAd, because showing removes the holder from
                // rewardedAds, and later calls then find no ad to update.
                rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setUserId(userId).setCustomData(customData).build());
            }

        }
    }



    /**
     * Full-screen show dispatch for types 2, 1, 8 and 16. Native places (type 4) are not shown
     * here and, like unknown types, fall to the else branch.
     */
    @Override
    public void showAd(Activity activity, String placeId, AdLoadCallback listener) {
        int type = getConfigSource().getPlace(placeId).getType();
        if(type == 2){
            showInterstitialAd(activity,placeId,listener);
        }else  if(type == 1){
            showAppOpenAd(activity,placeId,listener);
        }else if (type == 8) {
            showRewardedAd(activity,placeId,listener);
        }else if (type == 16) {
            showRewardedInterstitialAd(activity,placeId,listener);
        }else{
            if(listener!=null) {
                // Unlike the other failure paths, the holder is null here, and the message is
                // built from the place id: place id "home" gives "adPlace:home,adType", with code
                // 1001.
                listener.onAdShowFailed(null, 1001, "adPlace:"+placeId+",adType");
            }

        }
    }

    /**
     * Hands out the cached native ad as its AdLoaderHandle, or returns null after telling the
     * listener why. The failure branches match the show methods. On success the holder leaves the
     * map, the listener becomes the handle's callback so later impressions from loadNativeAd's
     * AdListener reach it, and dismiss and revenue callbacks are attached before the handle is
     * returned.
     */
    @Override
    public AdLoaderHandle getNativeAd(String placeId, AdLoadCallback listener) {

        AdHolder holder = nativeAds.get(placeId);
        ErrorInfo errorInfo = getErrorInfo(placeId);
        if(errorInfo ==null){
            errorInfo =new ErrorInfo(1000,AdErrorMessages.errorMessage(1000));
        }

        if (holder == null) {
            if(listener!=null){
                listener.onAdShowFailed(createAd(placeId), errorInfo.getCode(),
                        errorInfo.getMessage());
            }
            return null;
        }

        if (holder.isLoading()) {
            if(listener!=null){
                listener.onAdShowFailed(holder, errorInfo.getCode(),
                        errorInfo.getMessage());
            }
            return null;
        }

        // Not loading and not ready: the holder is removed, then 1019 is reported when canRetry is
        // true and the stored or default error otherwise; null is returned either way.
        if (!holder.isReady()) {
            nativeAds.remove(placeId);
            if(holder.canRetry()){
                cacheError(placeId, 1019, AdErrorMessages.errorMessage(1019));
                if(listener!=null){
                    listener.onAdShowFailed(holder, 1019, AdErrorMessages.errorMessage(1019));
                }
            }else{
                if(listener!=null){
                    listener.onAdShowFailed(holder, errorInfo.getCode(),
                            errorInfo.getMessage());
                }
            }
            return null;
        }else {
            // Removed first, so this handle is given out once and the next call for the place
            // returns null until a new load.
            nativeAds.remove(placeId);
            ((AdLoaderHandle)holder.getAd()).setCallback(listener);
            ((AdLoaderHandle)holder.getAd()).setFullScreenCallback(new FullScreenCallback() {
                @Override
                public void onDismissed() {
                    // Dismissal reported through the handle marks the holder closed and forwards
                    // onAdDismissed, as the full-screen formats do.
                    holder.markClosed();
                    if(listener!=null){
                        listener.onAdDismissed(holder);
                    }
                }
            });
            AdLoaderHandle nativeHandle = (AdLoaderHandle) (holder.getAd());
            // Revenue for the native ad is converted the same way as the full-screen formats,
            // micros divided by 1000, so 750,000 micros reports 750.0.
            nativeHandle.getAd().setOnPaidEventListener(adValue -> {
                float amount = adValue.getValueMicros() / 1000f;
                if (listener != null) {
                    listener.onRevenuePaid(holder, amount);
                }
            });
            // The caller now holds the returned handle; nativeAds no longer refers to this holder.
            return nativeHandle;
        }
    }
}
