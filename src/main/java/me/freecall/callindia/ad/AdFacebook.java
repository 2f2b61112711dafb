/*
 * Loads and shows Facebook interstitial and native ads behind the AdLoaderInterface, picking types
 * by bitmask. Loads always run on the main thread: off-thread requests and retry timers go through
 * a main-looper Handler. Failed loads are retried with an interval that doubles up to a cap, and a
 * successful load resets it. Showing stores the caller's AdListener, which then receives show,
 * click and close events; the native ad is shown by handing it to an activity through DataCache
 * and is closed back through onNativeAdClose, which starts the next load. init() must run before
 * loading or showing, since those methods use the ad objects it creates.
 */
package me.freecall.callindia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.R;
import me.freecall.callindia.ui.FaceBookNativeAdActivity;
import me.freecall.callindia.util.MathUtil;

/**
 * FaceBook SDK的封装，包含中间页广告和Native广告
 */
public class AdFacebook implements AdLoaderInterface, NativeAdListener {
    protected static final String ADTAG = "fbad";
    /**
     * Message codes handled by mMainHandler; each one triggers loadAd for its ad type on the main
     * thread.
     */
    protected final static int MSG_LOAD_INTERSTITIAL_AD = 1;
    protected final static int MSG_LOAD_NATIVE_AD = 2;


    protected Context mContext;
    protected Handler mMainHandler;

    // 中间页广告
    protected InterstitialAd mInterstitialAd;
    /**
     * Set when a request starts and cleared on load or error, so a second load is not started
     * while one is pending.
     */
    protected boolean mInterstitialAdLoading;
    protected String mInterstitialAdId;
    /**
     * Retry delay after an error. Starting at 20000 ms, successive failures wait 20000, 40000,
     * 80000, 160000, 320000, 640000, then 900000 ms, where min() caps it.
     */
    private long mInterstitialAdInterval;

    // Native广告，使用NativeAd
    protected NativeAd mNativeAd;
    protected boolean mNativeAdLoading;
    protected String mNativeAdId;
    protected long mNativeAdInterval;
    /**
     * The first load uses the NativeAd created by init(); later loads build a new one.
     */
    protected boolean mFirstLoadNativeAd;
    /**
     * Tracked here rather than read from the SDK: it becomes true on load and false on error or
     * when an impression is logged, so a shown native ad counts as used.
     */
    protected boolean mNativeAdLoaded;

    /**
     * Replaced by each successful show call and passed as its own last argument in every callback.
     */
    protected AdListener mAdListener;

    public AdFacebook(Context context) {
        mContext = context;
        mInterstitialAdId = mContext.getString(R.string.FB_INTERSTITIAL_AD_ID);
        mNativeAdId = mContext.getString(R.string.FB_NATIVE_AD_ID);
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOAD_INTERSTITIAL_AD) {
                    loadAd(AdType.ADTYPE_FB_INTERSTITIAL_AD);
                } else if (msg.what == MSG_LOAD_NATIVE_AD) {
                    loadAd(AdType.ADTYPE_FB_NATIVE_AD);
                }
            }
        };

        mInterstitialAdInterval = AdDefine.INTERSTITIAL_AD_INTERVAL;
        mNativeAdInterval = AdDefine.NATIVE_AD_INTERVAL;
        mInterstitialAdLoading = false;
        mFirstLoadNativeAd = true;
        mNativeAdLoaded = false;
    }

    @Override
    public void init() {
        initInterstitialAd();
        initNativeAd();
    }

    protected void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(mContext, mInterstitialAdId);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (mAdListener != null) {
                    mAdListener.onAdShow(AdFacebook.this, AdType.ADTYPE_FB_INTERSTITIAL_AD, mAdListener);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (mAdListener != null) {
                    mAdListener.onAdClose(AdFacebook.this, AdType.ADTYPE_FB_INTERSTITIAL_AD, mAdListener);
                }
                // Starts fetching the next interstitial right after one is dismissed, so one is
                // ready for the next show.
                loadAd(AdType.ADTYPE_FB_INTERSTITIAL_AD);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                mInterstitialAdLoading = false;
                // Schedules the retry with the current interval before doubling it, so the first
                // retry waits 20000 ms, not 40000.
                mMainHandler.sendEmptyMessageDelayed(MSG_LOAD_INTERSTITIAL_AD, mInterstitialAdInterval);
                mInterstitialAdInterval = Math.min(mInterstitialAdInterval * 2, AdDefine.MAX_LOAD_AD_INERVAL);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mInterstitialAdLoading = false;
                mInterstitialAdInterval = AdDefine.INTERSTITIAL_AD_INTERVAL;
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (mAdListener != null) {
                    mAdListener.onAdClick(AdFacebook.this, AdType.ADTYPE_FB_INTERSTITIAL_AD, mAdListener);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        mInterstitialAd.setAdListener(listener);
    }

    private void initNativeAd() {
        if (mNativeAd != null) {
            // Releases the previous instance before replacing it, since loadNativeAd calls this
            // again for each new load.
            mNativeAd.destroy();
        }
        mNativeAd = new NativeAd(mContext, mNativeAdId);
        com.facebook.ads.NativeAdListener listener = new com.facebook.ads.NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                mNativeAdLoading = false;
                mNativeAdLoaded = false;
                mMainHandler.sendEmptyMessageDelayed(MSG_LOAD_NATIVE_AD, mNativeAdInterval);
                mNativeAdInterval = Math.min(mNativeAdInterval * 2, AdDefine.MAX_LOAD_AD_INERVAL);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mNativeAdLoading = false;
                mNativeAdLoaded = true;
                mNativeAdInterval = AdDefine.NATIVE_AD_INTERVAL;
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (mAdListener != null) {
                    mAdListener.onAdClick(AdFacebook.this, AdType.ADTYPE_FB_NATIVE_AD, mAdListener);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (mAdListener != null) {
                    mAdListener.onAdShow(AdFacebook.this, AdType.ADTYPE_FB_NATIVE_AD, mAdListener);
                }
                // Marks the ad as used once its impression is logged, so loadNativeAd will fetch a
                // fresh one.
                mNativeAdLoaded = false;
            }
        };
        mNativeAd.setAdListener(listener);
    }

    @Override
    public boolean isAdLoaded(int adType) {
        boolean isLoaded = false;
        // adType is a bitmask; the result is true if any requested type has a loaded, still-valid
        // ad.
        if (MathUtil.containMask(adType, AdType.ADTYPE_FB_INTERSTITIAL_AD)) {
            isLoaded |= mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated();
        }
        if (MathUtil.containMask(adType, AdType.ADTYPE_FB_NATIVE_AD)) {
            isLoaded |= mNativeAdLoaded && !mNativeAd.isAdInvalidated();
        }
        return isLoaded;
    }

    @Override
    public void loadAd(int loadAdType) {
        // SDK load calls run only on the main looper; from other threads the request is posted as
        // messages that come back here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (MathUtil.containMask(loadAdType, AdType.ADTYPE_FB_INTERSTITIAL_AD)) {
                loadInterstitialAd();
            }
            if (MathUtil.containMask(loadAdType, AdType.ADTYPE_FB_NATIVE_AD)) {
                loadNativeAd();
            }
        } else {
            if (MathUtil.containMask(loadAdType, AdType.ADTYPE_FB_INTERSTITIAL_AD)) {
                mMainHandler.sendEmptyMessage(MSG_LOAD_INTERSTITIAL_AD);
            }
            if (MathUtil.containMask(loadAdType, AdType.ADTYPE_FB_NATIVE_AD)) {
                mMainHandler.sendEmptyMessage(MSG_LOAD_NATIVE_AD);
            }
        }
    }

    private void loadInterstitialAd() {
        // Skips if a request is pending or a valid ad is already loaded, so repeated calls do not
        // reload.
        if (mInterstitialAdLoading) {
            return;
        } else if (mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated()) {
            return;
        }

        mInterstitialAdLoading = true;
        mInterstitialAd.loadAd();
    }

    protected void loadNativeAd() {
        if (mNativeAdLoading || (mNativeAdLoaded && !mNativeAd.isAdInvalidated())) {
            return;
        }
        mNativeAdLoading = true;
        // After the first load, a new NativeAd is created (destroying the old one) before each
        // request.
        if (!mFirstLoadNativeAd) {
            // 第一次不需要init，init()时已经初始化了
            // 重新new一个NativeAd
            initNativeAd();
        }
        mFirstLoadNativeAd = false;
        mNativeAd.loadAd();
    }

    @Override
    public int showAd(Activity activity, int adType, AdListener adListener) {
        // The interstitial takes priority; the native ad is tried only if no interstitial was
        // shown. The return is the bit of the type shown, or 0. For example, with both bits set
        // and only the native ad ready, only the native bit is returned.
        int showAdType = 0;
        if (MathUtil.containMask(adType, AdType.ADTYPE_FB_INTERSTITIAL_AD)) {
            if (showInterstitialAd(adListener)) {
                showAdType |= AdType.ADTYPE_FB_INTERSTITIAL_AD;
            }
        }
        if (showAdType == 0 && MathUtil.containMask(adType, AdType.ADTYPE_FB_NATIVE_AD)) {
            if (showNativeAd(adListener)) {
                showAdType |= AdType.ADTYPE_FB_NATIVE_AD;
            }
        }
        return showAdType;
    }

    protected boolean showInterstitialAd(AdListener adListener) {
        if (!mInterstitialAd.isAdLoaded() || mInterstitialAd.isAdInvalidated()) {
            return false;
        } else {
            mAdListener = adListener;
            mInterstitialAd.show();
            return true;
        }
    }

    protected boolean showNativeAd(AdListener adListener) {
        // Checks the SDK's own loaded state, not mNativeAdLoaded.
        if (!mNativeAd.isAdLoaded() || mNativeAd.isAdInvalidated()) {
            return false;
        } else if (CallIndiaApplication.getCurrentActivity() == null) {
            return false;
        } else {
            // 启动一个Activity展示Native广告
            mAdListener = adListener;
            // The ad and this object, as its close listener, are passed to the display activity
            // through DataCache under the AdDefine keys instead of the Intent.
            DataCache.getInstance().putData(AdDefine.KEY_FB_NATIVE_AD, mNativeAd);
            DataCache.getInstance().putData(AdDefine.KEY_FB_NATIVE_AD_LISTENER, this);
            Intent intent = new Intent(mContext, FaceBookNativeAdActivity.class);
            CallIndiaApplication.getCurrentActivity().startActivity(intent);
            return true;
        }
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
        // Each object is checked for null, so this works even if init() never ran.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    @Override
    public void onNativeAdClose(Object data) {
        if (mAdListener != null) {
            mAdListener.onAdClose(this, AdType.ADTYPE_FB_NATIVE_AD, mAdListener);
        }
        loadAd(AdType.ADTYPE_FB_NATIVE_AD);
    }
}
