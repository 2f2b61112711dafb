package me.freecall.callindia.ui;

import android.os.Bundle;
import android.os.Handler;

import ad.core.AdListener2;
import ad.core.AdManager;
import ad.holder.AdCallback;

import net.whatscall.freecall.R;

/**
 * Short splash shown over the current screen at start and when the user comes back to the app. It
 * shows the app-open ad when one is ready and finishes when the ad closes or fails; with no ad
 * ready it finishes after a moment. Back is ignored while it is up.
 */
public class StartupActivity extends BaseCompatActivity {
    protected static final String APP_OPEN_PLACE = "AppOpen";
    protected static final int SPLASH_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        // A null manager counts as no ad ready, so the splash still closes by itself after
        // SPLASH_MS.
        AdManager adManager = AdManager.getInstance();
        if (adManager != null && adManager.isReady(APP_OPEN_PLACE)) {
            adManager.showAdWithCallback(this, APP_OPEN_PLACE, new AdListener2() {
                // Loading needs no action; only the close or failure of the ad that is shown ends
                // the splash.
                @Override
                public void onAdLoaded(AdCallback adCallback) {
                }

                @Override
                public void onAdClosed(AdCallback adCallback) {
                    finish();
                }

                @Override
                public void onAdFailed(AdCallback adCallback, int code, String message) {
                    finish();
                }
            });
        } else {
            // Without an ad the splash closes on its own after SPLASH_MS, 1000 ms.
            new Handler().postDelayed(this::finish, SPLASH_MS);
        }
    }

    /**
     * Not calling super keeps Back from closing the splash before the ad or the delay ends it.
     */
    @Override
    public void onBackPressed() {
    }
}
