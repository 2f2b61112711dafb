// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served): MobileAds,
// plus the stand-in's own machinery that the ad formats share. Initialization completes at once;
// every load is answered on the main looper after a short delay with a placeholder ad, or with no
// fill (code 3) for a unit that a test names; a shown full-screen ad is paid for and closes after
// a short time, having granted its reward unless a test has the user close it early.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class MobileAds {
    public static final long LOAD_DELAY_MS = 300;
    public static final long SHOW_TIME_MS = 1000;
    public static final long VALUE_MICROS = 1500;
    private static final Set<String> noFillUnits = Collections.synchronizedSet(new HashSet<>());
    private static volatile boolean closedEarly = false;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(0, () -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Stand-in control for tests: loads of this unit answer no fill. */
    public static void setNoFill(String adUnitId, boolean noFill) {
        if (noFill) {
            noFillUnits.add(adUnitId);
        } else {
            noFillUnits.remove(adUnitId);
        }
    }

    /** Stand-in control for tests: the user closes shown ads before their end, so no reward is granted. */
    public static void setClosedEarly(boolean early) {
        closedEarly = early;
    }

    /** Stand-in machinery: answers one load of the unit. */
    public static void answerLoad(String adUnitId, Runnable filled, Consumer<LoadAdError> failed) {
        post(LOAD_DELAY_MS, () -> {
            if (noFillUnits.contains(adUnitId)) {
                failed.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, null));
            } else {
                filled.run();
            }
        });
    }

    /** Stand-in machinery: a full-screen ad shows and is paid for, then the user closes it. */
    public static void present(FullScreenContentCallback callback, OnPaidEventListener paid, Runnable reward) {
        post(0, () -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paid != null) {
                // Every paid event reports the same 1500 micros here, while the real SDK reports
                // what the ad actually earned.
                paid.onPaidEvent(new AdValue(VALUE_MICROS));
            }
        });
        post(SHOW_TIME_MS, () -> {
            if (reward != null && !closedEarly) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public static ResponseInfo newResponseInfo() {
        return new ResponseInfo(new AdapterResponseInfo("placeholder-source", "Placeholder"));
    }

    private static void post(long delayMs, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
