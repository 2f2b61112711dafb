/*
 * Drives AdManager through the app's start-up sequence, then checks loading, showing, failure
 * codes, per-place limits, revenue analytics and the native ad screen. Before each test the
 * singletons are cleared by reflection, startApp rebuilds them, and advance moves the main
 * looper's clock so the config fetch, ad loads and show timers finish. The Recorder listener keeps
 * the callback order, the last AdCallback and the failure code that the assertions read. Tests
 * that change console values do so before startApp, ahead of the fetch it waits for.
 */
package ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ad.holder.AdCallback;
import app.account.AccountManager;
import app.account.CallSettings;
import app.account.CallTipPreferences;
import cloudconfig.RemoteConfigManager;
import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.ad.DataCache;
import me.freecall.callindia.ui.NativeAdActivity;
import net.whatscall.freecall.R;
import testing.AppSingletons;

/**
 * AdManager as the application starts it, over the Mobile Ads and Remote Config stand-ins; the
 * console values come from stubs/resources/remoteconfig/console.json unless a test changes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    /**
     * Host activity built by startApp; every show in these tests is launched from it.
     */
    private Activity activity;

    @Before
    public void resetSingletons() throws Exception {
        // Sets the static field named instance to null on each class so every test builds fresh
        // managers; getDeclaredField throws NoSuchFieldException if any of the five lacks that
        // field.
        for (Class<?> c : new Class<?>[] {AdManager.class, RemoteConfigManager.class, CallTipPreferences.class,
                FirebaseRemoteConfig.class, FirebaseAnalytics.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void fillAgain() throws Exception {
        // The no-fill flags are static on MobileAds, so they are cleared here or a later test
        // would get empty fills.
        MobileAds.setNoFill("admob-unit/SlotInter", false);
        MobileAds.setNoFill("admob-unit/WatchVideoRewarded", false);
        // The next test class starts without this test's managers and console changes.
        AppSingletons.clear();
    }

    /** The start-up order of CallIndiaApplication.onCreate. */
    private AdManager startApp() {
        Application app = RuntimeEnvironment.getApplication();
        CallSettings.create(app);
        CallTipPreferences.obtain(app);
        // Assigned directly so code that reaches the application through CallIndiaApplication
        // works without its onCreate having run.
        CallIndiaApplication.appContext = app;
        AccountManager.obtain(app).loadSettings();
        DataCache.createInstance();
        RemoteConfigManager.getInstance(app).init();
        AdManager.init(app);
        AdManager.getInstance().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the looper past the remote config fetch delay so the console values are in place
        // before a test asks for ads.
        advance(FirebaseRemoteConfig.FETCH_DELAY_MS);
        return AdManager.getInstance();
    }

    /** Moves the main looper's clock on, letting the config worker finish what each step hands it. */
    private static void advance(long ms) {
        // Moves in 100 ms slices, so a request for 250 ms runs slices 0, 100 and 200, i.e. 300 ms;
        // the clock can overshoot by up to 99 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each round queues an empty task on the config worker and waits for it, giving work
            // queued ahead of it time to finish; three rounds cover work handed back and forth a
            // few times. A 5 s timeout is not treated as a failure, and the loop goes on.
            for (int hop = 0; hop < 3; hop++) {
                CountDownLatch done = new CountDownLatch(1);
                RemoteConfigManager.execute(done::countDown);
                try {
                    done.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 10 ms sleep plus 100 ms of looper time, about 10 s of simulated
        // time, before the final assertTrue fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            advance(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The code that a show of the place fails with, or 0. */
    private int showFailure(AdManager ads, String placeId) {
        // failCode starts at 0, and it is read as soon as the call returns, so only a failure
        // reported during the call is seen.
        Recorder recorder = new Recorder();
        ads.showAdWithCallback(activity, placeId, recorder);
        return recorder.failCode;
    }

    @Test
    public void interstitialLoadsShowsAndReportsClosed() throws Exception {
        AdManager ads = startApp();
        // Called with no listener before anything is loaded; the test then waits for the slots to
        // become ready.
        ads.showAds(activity, SlotTypes.interstitialSlots, null);
        waitFor(() -> ads.isAnyReady(SlotTypes.interstitialSlots));

        Recorder listener = new Recorder();
        ads.showFirstAdWithCallback(activity, SlotTypes.interstitialSlots, listener);
        // Moves past MobileAds.SHOW_TIME_MS so the displayed ad closes by itself.
        advance(MobileAds.SHOW_TIME_MS + 100);

        // The loaded entry, which carries the result AdCallback, comes after shown and before
        // closed in this flow.
        assertEquals("[shown, loaded, closed]", listener.events.toString());
        assertEquals("SlotInter", listener.result.getPlacement());
        assertEquals("admob", listener.result.getNetwork());
        assertEquals(2, listener.result.getAdType());
    }

    @Test
    public void rewardedPlaceReportsRewarded() throws Exception {
        AdManager ads = startApp();
        ads.showAd(activity, "WatchVideoRewarded", null);
        waitFor(() -> ads.isReady("WatchVideoRewarded"));

        Recorder listener = new Recorder();
        ads.showAdWithParams(activity, "WatchVideoRewarded", listener, "custom-data", "uid_1");
        advance(MobileAds.SHOW_TIME_MS + 100);

        assertTrue(listener.result.isRewarded());
    }

    @Test
    public void verificationBeforeTheRewardedAdLoadsFailsTheShow() throws Exception {
        // Set before startApp, so the rewarded place never fills.
        MobileAds.setNoFill("admob-unit/WatchVideoRewarded", true);
        AdManager ads = startApp();
        ads.showAd(activity, "WatchVideoRewarded", null);

        // Tried while the load is in flight and again after it failed.
        Recorder listener = new Recorder();
        // The condition retries the show on each round, so early tries land while the load is
        // still pending and later ones after it has failed; the wait ends once a try reports code
        // 3.
        waitFor(() -> {
            ads.showAdWithParams(activity, "WatchVideoRewarded", listener, "uid_1", "custom-data");
            return listener.failCode == 3;
        });
    }

    @Test
    public void noFillReachesOnAdFailed() throws Exception {
        MobileAds.setNoFill("admob-unit/SlotInter", true);
        AdManager ads = startApp();
        ads.showAd(activity, "SlotInter", null);

        waitFor(() -> showFailure(ads, "SlotInter") == 3);
        // A failed load leaves the place not ready.
        assertFalse(ads.isReady("SlotInter"));
    }

    @Test
    public void placeLimitsRefuseTheNextAd() throws Exception {
        // Three places with one limit each: Off is disabled, Once allows one show, and Spaced sets
        // an interval between shows.
        FirebaseRemoteConfig.getInstance().setConsoleValue("AdPosCfg", "{\"places\":["
                + "{\"id\":\"Off\",\"sdk\":\"admob\",\"type\":2,\"unit\":\"u1\",\"enable\":0},"
                + "{\"id\":\"Once\",\"sdk\":\"admob\",\"type\":2,\"unit\":\"u2\",\"enable\":1,\"showcount\":1},"
                + "{\"id\":\"Spaced\",\"sdk\":\"admob\",\"type\":2,\"unit\":\"u3\",\"enable\":1,\"interval\":600}]}");
        AdManager ads = startApp();
        String[] places = {"Off", "Once", "Spaced"};
        ads.showAds(activity, places, null);
        waitFor(() -> ads.isReady("Once") && ads.isReady("Spaced"));
        // A disabled place fails at once with 1006, though it was never awaited as ready.
        assertEquals(1006, showFailure(ads, "Off"));

        // Each show asks for the next ad of its place, which the place's limit refuses.
        ads.showAdWithCallback(activity, "Once", new Recorder());
        ads.showAdWithCallback(activity, "Spaced", new Recorder());
        advance(MobileAds.SHOW_TIME_MS + 100);

        // The show-count limit gives 1002 and the interval gives 1005, both reported during the
        // call.
        assertEquals(1002, showFailure(ads, "Once"));
        assertEquals(1005, showFailure(ads, "Spaced"));
    }

    /** Shows one ad of the place under the AdEvent rule given, and returns the analytics events. */
    private String eventsAfterOneShow(String placeId, String rule) throws Exception {
        FirebaseRemoteConfig.getInstance().setConsoleValue("AdEvent", "{\"AdEventV2\":[" + rule + "]}");
        // Records the current time as the install time, so the rule is checked against an install
        // made just now.
        CallTipPreferences.obtain(RuntimeEnvironment.getApplication()).setInstallTime(System.currentTimeMillis());
        AdManager ads = startApp();
        ads.showAd(activity, placeId, null);
        waitFor(() -> ads.isReady(placeId));

        ads.showAdWithCallback(activity, placeId, new Recorder());
        advance(MobileAds.SHOW_TIME_MS + 100);

        // Holds the events logged in this test only, in order, because resetSingletons cleared the
        // analytics instance.
        List<String> events = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        return events.toString();
    }

    @Test
    public void remoteConfigUpdateReachesRevenueTracker() throws Exception {
        // With thresholds of one show, 1.0 max eCPM and 1.0 LTV, a single show is expected to log
        // both the milestone and the totals.
        assertEquals("[ad_event, ad_stat]", eventsAfterOneShow("SlotInter",
                "{\"country\":\"*\",\"time\":24,\"showcount\":1,\"maxecpm\":1.0,\"ltv\":1.0}"));
    }

    @Test
    public void revenueRuleWithoutItsTimeIsNotUsed() throws Exception {
        // This rule has no time field and sets high eCPM and LTV thresholds; only the milestone
        // event is expected.
        assertEquals("[ad_event]", eventsAfterOneShow("SlotInter",
                "{\"country\":\"*\",\"showcount\":1,\"maxecpm\":100.0,\"ltv\":100.0}"));
    }

    @Test
    public void rewardedInterstitialRevenueReachesRevenueTracker() throws Exception {
        // A single place of type 16 replaces the place list, so the same revenue path is checked
        // for that type.
        FirebaseRemoteConfig.getInstance().setConsoleValue("AdPosCfg",
                "{\"places\":[{\"id\":\"RewardInter\",\"sdk\":\"admob\",\"type\":16,\"unit\":\"ri1\",\"enable\":1}]}");
        assertEquals("[ad_event, ad_stat]", eventsAfterOneShow("RewardInter",
                "{\"country\":\"*\",\"time\":24,\"showcount\":1,\"maxecpm\":1.0,\"ltv\":1.0}"));
    }

    @Test
    public void nativePlaceOpensItsScreenAndReportsClosed() throws Exception {
        // Redefines SlotInter as a type 4 place, so showing the interstitial slots opens
        // NativeAdActivity instead.
        FirebaseRemoteConfig.getInstance().setConsoleValue("AdPosCfg",
                "{\"places\":[{\"id\":\"SlotInter\",\"sdk\":\"admob\",\"type\":4,\"unit\":\"n1\",\"enable\":1}]}");
        AdManager ads = startApp();
        ads.showAds(activity, SlotTypes.interstitialSlots, null);
        waitFor(() -> ads.isAnyReady(SlotTypes.interstitialSlots));

        Recorder listener = new Recorder();
        ads.showFirstAdWithCallback(activity, SlotTypes.interstitialSlots, listener);
        // The manager starts the screen from the host activity; Robolectric records the intent
        // without launching it, so the test builds the activity from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<NativeAdActivity> screen = Robolectric.buildActivity(NativeAdActivity.class, started).setup();
        advance(200);
        TextView headline = screen.get().findViewById(R.id.ad_headline);
        assertEquals("Placeholder ad", headline.getText().toString());

        // Tearing the screen down is expected to report closed, after shown and loaded.
        screen.pause().stop().destroy();
        assertEquals("[shown, loaded, closed]", listener.events.toString());
    }

    /**
     * Failures are kept only in failCode, the last one winning; events lists only loaded, shown
     * and closed.
     */
    static class Recorder extends AdListener2 {
        final List<String> events = new ArrayList<>();
        AdCallback result;
        int failCode;

        @Override
        public void onAdLoaded(AdCallback adCallback) {
            events.add("loaded");
            result = adCallback;
        }

        @Override
        public void onAdShown(AdCallback adCallback) {
            events.add("shown");
        }

        @Override
        public void onAdClosed(AdCallback adCallback) {
            events.add("closed");
        }

        @Override
        public void onAdFailed(AdCallback adCallback, int code, String message) {
            failCode = code;
        }
    }
}
