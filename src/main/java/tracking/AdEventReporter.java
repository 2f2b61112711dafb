package tracking;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.freecall.callindia.CallIndiaApplication;

/**
 * A one-time ad milestone, logged to Firebase Analytics as "ad_event" with its type.
 */
public class AdEventReporter {
    /**
     * Each instance keeps its own params, and every send logs the same ones again.
     */
    private final Bundle params = new Bundle();

    public AdEventReporter setType(int type) {
        params.putInt("type", type);
        return this;
    }

    /**
     * Uses the application context, so no activity is needed to send.
     */
    public void send() {
        FirebaseAnalytics.getInstance(CallIndiaApplication.getAppContext()).logEvent("ad_event", params);
    }
}
