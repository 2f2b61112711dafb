/*
 * Checks the app's first start and a later return under Robolectric. The main screen's first start
 * launches StartupActivity, which the test builds from the captured intent and then polls until an
 * account uid exists and the splash finishes. It then checks the uid in the navigation header and
 * the balance in the menu and the score tab. The second test waits until the AppOpen ad is ready
 * and moves the app's last start time back by 21 s. It then runs the main screen through a
 * background-and-return cycle and expects the splash again, which takes the ready ad. Both tests
 * use await to poll.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ad.core.AdManager;
import app.account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;
import net.whatscall.freecall.R;
import testing.BackendRule;

/** The app as it starts: application, main screen with a new account, and the splash. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rule.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Polls a condition while moving the main looper forward, and fails the test if the condition
     * is still false at the end.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time, which is 10 s of simulated time, plus about 5 s
        // of real sleep that lets background threads finish their work.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theAppStartsWithANewAccountAndTheSplash() throws Exception {
        assertTrue(CallIndiaApplication.getAppContext() instanceof CallIndiaApplication);
        // setup() takes the activity through create, start, resume and visible before the next
        // line runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Robolectric only records a started activity and never runs it, so the splash has to be
        // built by hand from the recorded intent.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), splash.getComponent().getClassName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, splash).setup().get();

        // The uid is an empty string until account creation has finished.
        await(() -> !AccountManager.getInstance().getUid().isEmpty());
        await(() -> startup.isFinishing());
        String uid = AccountManager.getInstance().getUid();
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        TextView header = nav.getHeaderView(0).findViewById(R.id.uid);
        // Only the end of the header text is compared, so any text before the uid is accepted.
        await(() -> header.getText().toString().endsWith(uid));
        int balance = AccountManager.getInstance().getBalance();
        assertEquals(activity.getString(R.string.menu_credits, balance),
                nav.getMenu().findItem(R.id.navigation_balance).getTitle().toString());
        // The first start opens the score tab, which shows the new account's balance.
        TextView credit = activity.findViewById(R.id.text_my_credit);
        assertEquals(activity.getString(R.string.my_credit_text, balance), credit.getText().toString());
    }

    @Test
    public void theSplashOnAReturnShowsTheAppOpenAd() throws Exception {
        // The ad places have been fetched before the main screen's start-up work, as on any start but the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FirebaseRemoteConfig.FETCH_DELAY_MS));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> AdManager.getInstance().isReady("AppOpen"));

        // The user comes back more than 20 s after the start.
        Field lastStart = CallIndiaApplication.class.getDeclaredField("lastStartTime");
        lastStart.setAccessible(true);
        lastStart.setLong(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 21000);
        // Pause, stop, restart and resume together act like leaving the app and coming back to it.
        controller.pause().stop().restart().resume();
        Intent splash = null;
        // Reads every queued start, so splash ends up holding the last one, the start made by the
        // return and not an earlier one.
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            splash = next;
        }
        assertEquals(StartupActivity.class.getName(), splash.getComponent().getClassName());

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, splash).setup().get();
        // The ad is no longer ready once the splash is set up, which shows the splash has taken
        // it.
        assertFalse(AdManager.getInstance().isReady("AppOpen"));
        await(() -> startup.isFinishing());
    }
}
