/*
 * Turns the current and previous ad showings into one "show_ad" event. It records the origin,
 * type, seconds on screen and click flag, then one availability flag for each listed ad type, read
 * from the AdManager singleton. Last it adds the previous ad's type and the seconds between the
 * previous close and the current show.
 */
package me.freecall.callindia.report;

import me.freecall.callindia.ad.AdManager;
import me.freecall.callindia.ad.AdType;

public class AdShowReport extends ReportBase {

    protected static final String EVENT_NAME_SHOW_AD = "show_ad";

    protected static final String PARAM_ORIGIN = "origin";
    protected static final String PARAM_AD_TYPE = "ad_type";
    protected static final String PARAM_SHOW_TIME = "show_time";
    protected static final String PARAM_CLICK = "click";

    protected static final String PARAM_LAST_AD_TYPE = "last_type";
    protected static final String PARAM_INTERVAL_LAST = "interval_last";

    protected static final String PARAM_ADMOB_HIGH_INTERSTITIAL_LOAD = "high_inter";
    protected static final String PARAM_ADMOB_LOW_INTERSTITIAL_LOAD = "low_inter";
    protected static final String PARAM_ADMOB_HIGH_VIDEO_LOAD = "high_video";
    protected static final String PARAM_ADMOB_LOW_VIDEO_LOAD = "low_video";
    protected static final String PARAM_ADMOB_NATIVE_AD = "native";

    protected static final String PARAM_MOPUB_INTERSTITIAL_LOAD = "mopub_inter";
    protected static final String PARAM_MOPUB_VIDEO_LOAD = "mopub_video";

    protected static final String PARAM_INMOBI_INTERSTITIAL_LOAD = "inmobi_inter";

    public AdShowReport(){
        init(EVENT_NAME_SHOW_AD);
    }
    public AdShowReport setReportData(AdShowData last, AdShowData now){
        AdManager adManager = AdManager.getInstance();
        int showAdType = now.getShowAdType();
        putInt(PARAM_ORIGIN, now.getShowOrigin());
        putInt(PARAM_AD_TYPE, showAdType);

        // The cast applies to the millisecond difference before the division by 1000, so fractions
        // are truncated: shown at 10000 and closed at 25500 gives 15500 / 1000 = 15 seconds.
        int showTime = (int)(now.getCloseTimeMills() - now.getShowTimeMills())/1000;
        putInt(PARAM_SHOW_TIME, showTime);
        putBoolean(PARAM_CLICK, now.getClick());

        // Each flag is 1 when AdManager reports that type loaded, or when that type is the one
        // just shown. The ad being reported therefore always counts as loaded.
        putBoolean(PARAM_ADMOB_HIGH_INTERSTITIAL_LOAD, adManager.isAdLoaded(AdType.ADTYPE_ADMOB_HIGH_INTERSTITIAL_AD)
                                || showAdType==AdType.ADTYPE_ADMOB_HIGH_INTERSTITIAL_AD);
        putBoolean(PARAM_ADMOB_LOW_INTERSTITIAL_LOAD, adManager.isAdLoaded(AdType.ADTYPE_ADMOB_LOW_INTERSTITIAL_AD)
                || showAdType==AdType.ADTYPE_ADMOB_LOW_INTERSTITIAL_AD);
        putBoolean(PARAM_ADMOB_HIGH_VIDEO_LOAD, adManager.isAdLoaded(AdType.ADTYPE_ADMOB_HIGH_REWARDED_VIDEO_AD)
                || showAdType==AdType.ADTYPE_ADMOB_HIGH_REWARDED_VIDEO_AD);
        putBoolean(PARAM_ADMOB_LOW_VIDEO_LOAD, adManager.isAdLoaded(AdType.ADTYPE_ADMOB_REWARDED_VIDEO_AD)
                || showAdType==AdType.ADTYPE_ADMOB_REWARDED_VIDEO_AD);
        putBoolean(PARAM_ADMOB_NATIVE_AD, adManager.isAdLoaded(AdType.ADTYPE_ADMOB_NATIVE_AD)
                || showAdType==AdType.ADTYPE_ADMOB_NATIVE_AD);

        putBoolean(PARAM_INMOBI_INTERSTITIAL_LOAD, adManager.isAdLoaded(AdType.ADTYPE_INMOBI_INTERSTITIAL_AD)
                || showAdType==AdType.ADTYPE_INMOBI_INTERSTITIAL_AD);

        // With no previous showing, both previous-ad fields are sent as 0, so the keys are always
        // present.
        if (last == null) {
            putInt(PARAM_LAST_AD_TYPE, 0);
            putInt(PARAM_INTERVAL_LAST, 0);
        } else {
            putInt(PARAM_LAST_AD_TYPE, last.getShowAdType());
            long lastCloseTime = last.getCloseTimeMills();
            // A previous ad with no recorded close time gives an interval of 0 instead of a gap
            // measured from time 0.
            if (lastCloseTime == 0){
                putInt(PARAM_INTERVAL_LAST, 0);
            } else {
                // Previous close at 100000 and current show at 160000 gives 60 seconds. A show
                // that comes before the previous close would give a negative result, which is
                // clamped to 0.
                int interval = (int)(now.getShowTimeMills() - lastCloseTime)/1000;
                putInt(PARAM_INTERVAL_LAST, interval < 0 ? 0 : interval);
            }
        }
        return this;
    }
}
