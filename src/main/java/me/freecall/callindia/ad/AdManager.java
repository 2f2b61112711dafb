/*
 * Coordinates the AdMob, Facebook and InMobi loaders behind one singleton. init starts each loader
 * once, loadAd and isAdLoaded send a type mask to all of them, and showAd picks one ad type to
 * display. The manager passes itself as the listener to every loader it shows through, so show,
 * click, close and reward events come back here. They update the interstitial or rewarded-video
 * browse detail, record show timing in AdShowData, and finally reach the OnAdClose callback given
 * to showAd. The ad to show is chosen from a per-MCC remote priority list, then a local order,
 * avoiding the type shown last.
 */
package me.freecall.callindia.ad;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.AccountManager;
import me.freecall.callindia.core.ConfigEditor;
import me.freecall.callindia.report.AdShowData;
import me.freecall.callindia.report.AdShowReport;
import me.freecall.callindia.util.MathUtil;
import me.freecall.callindia.util.PhoneInfo;

// 1.管理所有广告的加载，展示逻辑
// 2.广告展示位置展示的优先级
public class AdManager implements AdListener {

    public static final int SHOW_ORIGIN_SLOT = 1;
    public static final int SHOW_ORIGIN_CHECK_IN = 2; //来源于签到广告
    public static final int SHOW_ORIGIN_CALL_OUT = 3; //来源于外呼广告
    public static final int SHOW_ORIGIN_WATCH_AD = 4; //来源于看广告

    /**
     * Set by createInstance; getInstance returns null until then.
     */
    protected static AdManager sAdManagerInstance;

    /**
     * Lazily computed masks; 0 means not yet computed, and the first computed value is kept for
     * the rest of the process.
     */
    protected static int AD_TYPE_AD_ALL = 0;
    protected static int AD_TYPE_REWARDED_VIDEO_AD = 0;

    protected Context mContext;
    /**
     * Iteration order for init, load, isAdLoaded and the lifecycle calls.
     */
    protected AdLoaderInterface[] mAdLoaderList;
    /**
     * Maps each single-bit ad type to the loader that can show it; showAd skips any type missing
     * here.
     */
    protected Map<Integer, AdLoaderInterface> mAdLoaderMap;
    protected AdMob mAdMob;
    protected AdInmobi mAdInmobi;
    protected AdFacebook mAdFacebook;
    protected boolean mInited = false;
    /**
     * Local fallback show order, used when the remote priority list is empty or shows nothing.
     */
    protected int[] mAdTypeShowList;
    //用于记录当前广告的展示情况
    protected AdShowData mCurrentShowAdData;
    protected AdShowData mLastShowAdData;
    //用于上报广告浏览详情
    protected AdBrowseDetail mInterstitialAdBrowseDetail;
    protected AdBrowseDetail mRewardedVideoAdBrowseDetail;
    //广告关闭后回调
    protected OnAdClose mOnAdClose = null;
    /**
     * Bits of the type shown most recently. showAd avoids this type in its first two passes, so
     * the same type is not shown twice in a row while another is ready.
     */
    protected int mLastShowAdType = 0;

    protected AdManager(Context context) {
        mContext = context;
        mAdMob = new AdMob(mContext);
        mAdInmobi = new AdInmobi(mContext);
        mAdFacebook = new AdFacebook(mContext);
        mAdLoaderList = new AdLoaderInterface[]{mAdMob, mAdFacebook,mAdInmobi};
        mAdTypeShowList = new int[]{AdType.ADTYPE_ADMOB_HIGH_INTERSTITIAL_AD, AdType.ADTYPE_ADMOB_HIGH_REWARDED_VIDEO_AD,
                AdType.ADTYPE_ADMOB_REWARDED_VIDEO_AD, AdType.ADTYPE_ADMOB_LOW_INTERSTITIAL_AD, AdType.ADTYPE_ADMOB_NATIVE_AD,
                AdType.ADTYPE_INMOBI_INTERSTITIAL_AD, AdType.ADTYPE_FB_INTERSTITIAL_AD, AdType.ADTYPE_FB_NATIVE_AD};
        mAdLoaderMap = new HashMap<Integer, AdLoaderInterface>();
        mAdLoaderMap.put(AdType.ADTYPE_ADMOB_LOW_INTERSTITIAL_AD, mAdMob);
        mAdLoaderMap.put(AdType.ADTYPE_ADMOB_HIGH_INTERSTITIAL_AD, mAdMob);
        mAdLoaderMap.put(AdType.ADTYPE_ADMOB_NATIVE_AD, mAdMob);
        mAdLoaderMap.put(AdType.ADTYPE_ADMOB_REWARDED_VIDEO_AD, mAdMob);
        mAdLoaderMap.put(AdType.ADTYPE_ADMOB_HIGH_REWARDED_VIDEO_AD, mAdMob);
        mAdLoaderMap.put(AdType.ADTYPE_INMOBI_INTERSTITIAL_AD, mAdInmobi);
        mAdLoaderMap.put(AdType.ADTYPE_FB_INTERSTITIAL_AD, mAdFacebook);
        mAdLoaderMap.put(AdType.ADTYPE_FB_NATIVE_AD, mAdFacebook);
        mInterstitialAdBrowseDetail = new AdBrowseDetail(false);
        mRewardedVideoAdBrowseDetail = new AdBrowseDetail(true);
    }

    /**
     * Not synchronized; the first context passed is kept, and later calls return the same
     * instance.
     */
    public static AdManager createInstance(Context context) {
        if (sAdManagerInstance == null) {
            sAdManagerInstance = new AdManager(context);
        }
        return sAdManagerInstance;
    }

    public static AdManager getInstance() {
        return sAdManagerInstance;
    }

    public static int getDefaultSlotAdType() {
        // Example: app type 2 gives bits 0, 1, 3 and 16, so the mask is 1 + 2 + 8 + 65536 = 65547.
        // App types not listed keep only the three AdMob bits, 11.
        if (AD_TYPE_AD_ALL == 0) {
            AD_TYPE_AD_ALL = AdType.ADTYPE_ADMOB_LOW_INTERSTITIAL_AD
                    | AdType.ADTYPE_ADMOB_HIGH_INTERSTITIAL_AD
                    | AdType.ADTYPE_ADMOB_NATIVE_AD;
            if (CallIndiaApplication.getAppType() == 1
                    || CallIndiaApplication.getAppType() == 5) {
                AD_TYPE_AD_ALL |= (AdType.ADTYPE_FB_INTERSTITIAL_AD | AdType.ADTYPE_FB_NATIVE_AD
                        | AdType.ADTYPE_INMOBI_INTERSTITIAL_AD);
            } else if (CallIndiaApplication.getAppType() == 3) {
                AD_TYPE_AD_ALL |= (AdType.ADTYPE_FB_INTERSTITIAL_AD | AdType.ADTYPE_FB_NATIVE_AD
                        | AdType.ADTYPE_INMOBI_INTERSTITIAL_AD);
            } else if (CallIndiaApplication.getAppType() == 4
                    || CallIndiaApplication.getAppType() == 2) {
                AD_TYPE_AD_ALL |= AdType.ADTYPE_INMOBI_INTERSTITIAL_AD;
            }
        }
        return AD_TYPE_AD_ALL;
    }

    public static int getRewardedVideoAdType() {
        if (AD_TYPE_REWARDED_VIDEO_AD == 0) {
            // 4096 | 16384 = 20480.
            AD_TYPE_REWARDED_VIDEO_AD = AdType.ADTYPE_ADMOB_HIGH_REWARDED_VIDEO_AD
                    | AdType.ADTYPE_ADMOB_REWARDED_VIDEO_AD;
        }
        return AD_TYPE_REWARDED_VIDEO_AD;
    }

    public void init() {
        // The guard makes repeated init calls no-ops, so DataCache and each loader are initialised
        // once.
        if (!mInited) {
            DataCache.createInstance();
            for (AdLoaderInterface loaderInterface : mAdLoaderList) {
                loaderInterface.init();
            }
            mInited = true;
        }
    }

    public void loadAd(int adType) {
        for (AdLoaderInterface loaderInterface : mAdLoaderList) {
            loaderInterface.loadAd(adType);
        }
    }

    public boolean isAdLoaded(int adType) {
        boolean result = false;
        for (AdLoaderInterface loaderInterface : mAdLoaderList) {
            // True if any loader reports a ready ad for the mask.
            result |= loaderInterface.isAdLoaded(adType);
        }
        return result;
    }

    // 先按照广告配置中的优先级进行播放
    // 如果没有广告可以播放的话，就再按照本地默认顺序播放
    public boolean showAd(Activity activity, int adType, int showOrigin, OnAdClose onAdClose) {
        // The callback is replaced even when nothing ends up shown. Both browse details are
        // cleared so they describe only this show.
        mOnAdClose = onAdClose;
        mInterstitialAdBrowseDetail.clear();
        mRewardedVideoAdBrowseDetail.clear();
        String mcc = PhoneInfo.getMcc(mContext);
        // Remote list for the SIM's country code; each entry is a single ad type, tried in list
        // order.
        List<Integer> priority = AccountManager.getInstance().getAdPriority(mcc);
        if (priority != null && priority.size() > 0) {
            for (int index = 0; index < priority.size(); index++) {
                int adTypeRemote = priority.get(index);
                if (MathUtil.containMask(adType, adTypeRemote)) {
                    AdLoaderInterface loaderInterface = mAdLoaderMap.get(adTypeRemote);
                    // Skips types without a loader and the type shown last time.
                    if (loaderInterface != null && mLastShowAdType != adTypeRemote) {
                        int result = loaderInterface.showAd(activity, adTypeRemote, this);
                        if (result != 0) {
                            //记录上一次展示的广告类型，避免连续展示同一类型
                            mLastShowAdType = result;
                            reportDataOnShow(adTypeRemote, showOrigin);
                            return true;
                        }
                    }
                }
            }
        }
        // Second pass: the fixed local order, filtered by the same rules.
        for (int index = 0; index < mAdTypeShowList.length; index++) {
            int adTypeLocal = mAdTypeShowList[index];
            AdLoaderInterface loaderInterface = mAdLoaderMap.get(adTypeLocal);
            if (loaderInterface != null && MathUtil.containMask(adType, adTypeLocal) && mLastShowAdType != adTypeLocal) {
                int result = loaderInterface.showAd(activity, adTypeLocal, this);
                if (result != 0) {
                    mLastShowAdType = result;
                    reportDataOnShow(adTypeLocal, showOrigin);
                    return true;
                }
            }
        }
        // Last pass: if every other candidate failed, the previous type is allowed again, and
        // mLastShowAdType stays unchanged. Example: request mask 3 (bits 1 and 2), last shown 2,
        // type 1 not ready. The first two passes skip 2 and fail on 1, so this pass shows 2 if it
        // is ready.
        if (MathUtil.containMask(adType, mLastShowAdType)) {
            AdLoaderInterface loaderInterface = mAdLoaderMap.get(mLastShowAdType);
            if (loaderInterface != null) {
                int result = loaderInterface.showAd(activity, mLastShowAdType, this);
                if (result != 0) {
                    reportDataOnShow(mLastShowAdType, showOrigin);
                    return true;
                }
            }
        }

        return false;
    }

    //记录广告展示数据
    protected void reportDataOnShow(int adType, int showOrigin) {
        // Keeps the previous show's data so the close report can send both.
        mLastShowAdData = mCurrentShowAdData;
        mCurrentShowAdData = new AdShowData();
        mCurrentShowAdData.setShowAdType(adType);
        mCurrentShowAdData.setOrigin(showOrigin);
        mCurrentShowAdData.setShowTime(System.currentTimeMillis());
    }

    protected void reportDataOnClose() {
        // Relies on reportDataOnShow having run; mCurrentShowAdData is null before the first show.
        mCurrentShowAdData.setCloseTime(System.currentTimeMillis());
        AdShowReport showReport = new AdShowReport();
        showReport.setReportData(mLastShowAdData, mCurrentShowAdData).report();
    }

    protected void reportDataOnClick() {
        // Marks the current show as clicked; the flag goes out with the close report.
        mCurrentShowAdData.setClick(true);
    }

    public void onResume(Context context) {
        for (AdLoaderInterface loaderInterface : mAdLoaderList) {
            loaderInterface.onResume(context);
        }

    }

    public void onPause(Context context) {
        for (AdLoaderInterface loaderInterface : mAdLoaderList) {
            loaderInterface.onPause(context);
        }
    }

    public void onDestroy(Context context) {
        for (AdLoaderInterface loaderInterface : mAdLoaderList) {
            loaderInterface.onDestroy(context);
        }
    }

    @Override
    public void onAdShow(Object obj, int adType, AdListener adListener) {
        // Browse types are checked first, so a type matching both lists counts as a browse ad.
        if (isBrowseAdType(adType)) {
            mInterstitialAdBrowseDetail.onAdShow();
        } else if (isRewardVideoAdType(adType)) {
            mRewardedVideoAdBrowseDetail.onAdShow();
        }
    }

    @Override
    public void onAdClick(Object obj, int adType, AdListener adListener) {
        if (isBrowseAdType(adType)) {
            mInterstitialAdBrowseDetail.onAdClick();
        } else if (isRewardVideoAdType(adType)) {
            mRewardedVideoAdBrowseDetail.onAdClick();
        }
        reportDataOnClick();
    }

    @Override
    public void onAdClose(Object obj, int adType, AdListener adListener) {
        if (isBrowseAdType(adType)) {
            mInterstitialAdBrowseDetail.onAdClose();
            // Saves whether the interstitial was clicked before passing the detail to the caller.
            ConfigEditor.getInstance().setLastInterstitialAdClick(mInterstitialAdBrowseDetail.isAdClicked()).commit();
            if (mOnAdClose != null) {
                mOnAdClose.onAdClose(OnAdClose.ONCLOSE_AD_TYPE_INTERSTITIAL_AD, mInterstitialAdBrowseDetail);
            }
        } else if (isRewardVideoAdType(adType)) {
            mRewardedVideoAdBrowseDetail.onAdClose();
            if (mOnAdClose != null) {
                mOnAdClose.onAdClose(OnAdClose.ONCLOSE_AD_TYPE_REWARDED_VIDEO_AD, mRewardedVideoAdBrowseDetail);
            }
        }
        // Runs for every close, including types that match neither branch.
        reportDataOnClose();
    }

    @Override
    public void onAdRewarded(Object obj, int adType, AdListener adListener) {
        // Rewards from non-rewarded types are ignored.
        if (isRewardVideoAdType(adType)) {
            mRewardedVideoAdBrowseDetail.onAdRewarded();
        }
    }

    //浏览类（插屏、原生）广告类型
    private boolean isBrowseAdType(int adType) {
        return adType == AdType.ADTYPE_ADMOB_LOW_INTERSTITIAL_AD ||
                adType == AdType.ADTYPE_ADMOB_HIGH_INTERSTITIAL_AD ||
                adType == AdType.ADTYPE_ADMOB_NATIVE_AD ||
                adType == AdType.ADTYPE_INMOBI_INTERSTITIAL_AD ||
                adType == AdType.ADTYPE_ADX_LOW_ECPM_INTERSTITIAL_AD ||
                adType == AdType.ADTYPE_ADX_HIGH_ECPM_INTERSTITIAL_AD ||
                adType == AdType.ADTYPE_ADX_NATIVE_AD ||
                adType == AdType.ADTYPE_FB_INTERSTITIAL_AD ||
                adType == AdType.ADTYPE_FB_NATIVE_AD ||
                adType == AdType.ADTYPE_VUNGLE_INTERSTITIAL_AD ||
                adType == AdType.ADTYPE_VUNGLE_REWARD_VIDEO_AD;
    }

    //激励视频广告
    private boolean isRewardVideoAdType(int adType) {
        return adType == AdType.ADTYPE_ADX_REWARDED_VIDEO_AD ||
                adType == AdType.ADTYPE_ADMOB_REWARDED_VIDEO_AD ||
                adType == AdType.ADTYPE_ADMOB_HIGH_REWARDED_VIDEO_AD;
    }

    /**
     * Callback given to showAd; the int says which browse detail is passed with it.
     */
    public interface OnAdClose {
        int ONCLOSE_AD_TYPE_INTERSTITIAL_AD = 1;
        int ONCLOSE_AD_TYPE_REWARDED_VIDEO_AD = 2;

        void onAdClose(int adType, AdBrowseDetail adBrowseDetail);
    }
}
