package tracking;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.freecall.callindia.CallIndiaApplication;

/**
 * The ad totals of this install once they reach the remote thresholds, logged to Firebase
 * Analytics as "ad_stat".
 */
public class AdStatReport {
    private final Bundle params = new Bundle();

    public AdStatReport setShowCount(int showCount) {
        params.putInt("show_count", showCount);
        return this;
    }

    /**
     * eCPM and LTV are sent as floats, so they carry float precision only.
     */
    public AdStatReport setMaxEcpm(float maxEcpm) {
        params.putFloat("max_ecpm", maxEcpm);
        return this;
    }

    public AdStatReport setTotalLtv(float totalLtv) {
        params.putFloat("total_ltv", totalLtv);
        return this;
    }

    /**
     * Every send logs the current values again; nothing stops a second send.
     */
    public void send() {
        FirebaseAnalytics.getInstance(CallIndiaApplication.getAppContext()).logEvent("ad_stat", params);
    }
}
