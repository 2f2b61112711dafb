/*
 * Wraps the InMobi SDK to load and show one interstitial ad, chosen by the InMobi bit in the
 * caller's AdType mask. init starts the SDK and builds the interstitial with its event listener.
 * loadAd then fetches the ad on the main thread, and showAd displays it and remembers the caller's
 * listener. The SDK callbacks forward show, click and close events to that listener. A dismissed
 * ad triggers the next load, and an early-refresh failure schedules a delayed retry through the
 * main-thread handler.
 */
package me.freecall.callindia.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import me.freecall.callindia.R;
import me.freecall.callindia.report.InMobiLoadAdReport;
import me.freecall.callindia.util.MathUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInmobi implements AdLoaderInterface {

    protected static final String LOGCAT_TAG = "admanager";
    //重新请求广告的时间间隔，以2的倍数递增，超过最大时间间隔后停止重新请求
    protected static final int INIT_RELOAD_INTERVAL = 20000;
    protected static final int MAX_RELOAD_INTERVAL = 80000;
    protected static final int MSG_LOAD_INTERSTITIAL_AD = 1;
    /**
     * Main-looper handler whose only message calls loadAd again on the main thread; it serves both
     * off-thread load requests and delayed retries.
     */
    protected Handler mMainHandler;
    protected Context mContext;
    /**
     * Assigned only in initInterstitialAd, so init must run before loadAd, showAd or isAdLoaded
     * dereference it.
     */
    protected InMobiInterstitial mInterstitialAd;
    protected long mInterstitialID;
    protected String mAccountID = "";
    /**
     * Set when a load starts and cleared in both load callbacks, so a second load is not started
     * while one is pending.
     */
    protected boolean mInterstitialAdLoading = false;
    /**
     * Replaced on each successful show; the SDK callbacks pass this same object back to itself as
     * the third argument.
     */
    protected AdListener mAdListener; //展示广告时传入的回调
    /**
     * Delay in milliseconds for the next early-refresh retry; reset to INIT_RELOAD_INTERVAL after
     * a successful load.
     */
    protected int mReloadInterval = INIT_RELOAD_INTERVAL;


    public AdInmobi(Context context) {
        mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOAD_INTERSTITIAL_AD) {
                    loadAd(AdType.ADTYPE_INMOBI_INTERSTITIAL_AD);
                }

            }
        };
        mAccountID = mContext.getString(R.string.INMOBI_ACCOUNT_ID);
    }

    @Override
    public void init() {
        // Consent object for InMobiSdk.init; a JSONException from put is only printed, and the SDK
        // is still initialised with whatever keys were set.
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            // Provide 0 if GDPR is not applicable and 1 if applicable
            consentObject.put("gdpr", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.init(mContext, mAccountID, consentObject);
        // Runs after InMobiSdk.init; the interstitial built here is the one every later load and
        // show uses.
        initInterstitialAd();
    }

    @Override
    public void loadAd(int adType) {
        // InMobi calls stay on the main looper. From another thread the request is posted to
        // mMainHandler, which calls back into this method on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (MathUtil.containMask(adType, AdType.ADTYPE_INMOBI_INTERSTITIAL_AD)) {
                loadInterstitialAd();
            }
        } else {
            if (MathUtil.containMask(adType, AdType.ADTYPE_INMOBI_INTERSTITIAL_AD)) {
                mMainHandler.sendEmptyMessage(MSG_LOAD_INTERSTITIAL_AD);
            }
        }
    }

    @Override
    public int showAd(Activity activity, int adType, AdListener listener) {
        // Result is a mask of the types actually shown, or 0 when nothing was shown; AdManager
        // treats any non-zero value as success.
        int resultAdType = 0;
        if (MathUtil.containMask(adType, AdType.ADTYPE_INMOBI_INTERSTITIAL_AD)) {
            if (showInterstitialAd(listener)) {
                resultAdType |= AdType.ADTYPE_INMOBI_INTERSTITIAL_AD;
            }
        }
        return resultAdType;
    }

    @Override
    public boolean isAdLoaded(int adType) {
        boolean result = false;
        if (MathUtil.containMask(adType, AdType.ADTYPE_INMOBI_INTERSTITIAL_AD)) {
            // False when the mask lacks the InMobi bit; otherwise whatever the interstitial
            // reports as ready.
            result |= mInterstitialAd.isReady();
        }
        return result;
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    protected void initInterstitialAd() {
        // Long.parseLong throws NumberFormatException if the resource string is not a plain
        // decimal number.
        mInterstitialID = Long.parseLong(mContext.getString(R.string.INMOBI_INTERSTITIAL_LOCATION_ID));
        mInterstitialAd = new InMobiInterstitial(mContext, mInterstitialID, new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad) {
                mInterstitialAdLoading = false;
                // A success restarts the retry backoff at 20000 ms.
                mReloadInterval = INIT_RELOAD_INTERVAL;
                new InMobiLoadAdReport().setSuccess(true).setErrorCode(0).report();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                mInterstitialAdLoading = false;
                if (status != null && status.getStatusCode() == InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                    // Only early-refresh failures retry. Starting at 20000 ms, retries wait 20000,
                    // 40000 and 80000 ms. The interval then becomes 160000, which exceeds
                    // MAX_RELOAD_INTERVAL, so no further retry is scheduled until a success resets
                    // it.
                    if (mReloadInterval <= MAX_RELOAD_INTERVAL) {
                        mMainHandler.sendEmptyMessageDelayed(MSG_LOAD_INTERSTITIAL_AD, mReloadInterval);
                        mReloadInterval = mReloadInterval * 2;
                    }
                }
                if (status != null) {
                    // Reports the status code's enum ordinal as the error code, or -1 when the SDK
                    // gives no status.
                    new InMobiLoadAdReport().setSuccess(false).setErrorCode(status.getStatusCode().ordinal()).report();
                } else {
                    new InMobiLoadAdReport().setSuccess(false).setErrorCode(-1).report();
                }
            }

            @Override
            public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> arg1) {
                if (mAdListener != null) {
                    mAdListener.onAdClick(AdInmobi.this, AdType.ADTYPE_INMOBI_INTERSTITIAL_AD, mAdListener);
                }
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial ad) {
                if (mAdListener != null) {
                    mAdListener.onAdShow(AdInmobi.this, AdType.ADTYPE_INMOBI_INTERSTITIAL_AD, mAdListener);
                }
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                if (mAdListener != null) {
                    mAdListener.onAdClose(AdInmobi.this, AdType.ADTYPE_INMOBI_INTERSTITIAL_AD, mAdListener);
                }
                // Reloads right after dismissal so the next showAd can find a ready ad.
                loadAd(AdType.ADTYPE_INMOBI_INTERSTITIAL_AD);
            }
        });
    }

    protected void loadInterstitialAd() {
        // Skips the load if one is pending or an ad is already ready, so repeated loadAd calls
        // issue at most one request.
        if (!mInterstitialAdLoading && !mInterstitialAd.isReady()) {
            mInterstitialAdLoading = true;
            mInterstitialAd.load();
        }
    }

    protected boolean showInterstitialAd(AdListener listener) {
        if (mInterstitialAd.isReady()) {
            // The listener is stored before show so the display callback that follows can reach
            // it.
            mAdListener = listener;
            mInterstitialAd.show();
            return true;
        }
        return false;
    }
}
