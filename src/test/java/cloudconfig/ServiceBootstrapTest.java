/*
 * Runs ServiceBootstrap's registration against the backend rule's server and checks how the notice
 * it returns is shown over the current activity. setNotice fills the server's notice JSON, and
 * fetch starts a registration and polls the main looper for up to three seconds for a dialog. The
 * tests then press the dialog's buttons and read the intents that follow. exitApp is overridden to
 * set a flag, so a forced exit is observed instead of carried out.
 */
package cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;
import testing.BackendRule;

/** The server's notice as the started app fetches and shows it over the current screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBootstrapTest {

    /**
     * Supplies backend.server, whose notice object the tests rewrite before each fetch.
     */
    @Rule
    public final BackendRule backend = new BackendRule();
    private Application app;
    /**
     * Set only by the overridden exitApp.
     */
    private boolean exited;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().reportDeviceInfo();
        // Notices are shown over the current activity, so one is set before each test and cleared
        // after it.
        CallIndiaApplication.setCurrentActivity(
                Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    @After
    public void stop() throws Exception {
        CallIndiaApplication.setCurrentActivity(null);
    }

    /**
     * ver is a two-element [low, high] version range and pop_fre is 1440. Action 1 opens
     * action_param as a page, and action 2 opens the store.
     */
    private void setNotice(int nid, int verLow, int verHigh, int action, String param, int forceExit) {
        JsonArray ver = new JsonArray();
        ver.add(verLow);
        ver.add(verHigh);
        backend.server.notice.addProperty("nid", nid);
        backend.server.notice.add("ver", ver);
        backend.server.notice.addProperty("action", action);
        backend.server.notice.addProperty("action_param", param);
        backend.server.notice.addProperty("force_exit", forceExit);
        backend.server.notice.addProperty("pop_fre", 24 * 60);
        backend.server.notice.addProperty("title", "Notice");
        backend.server.notice.addProperty("msg", "A new version is out");
        backend.server.notice.addProperty("pos_btn", "Open");
        backend.server.notice.addProperty("neg_btn", "Later");
    }

    /** Fetches the notice as a start of the app does and returns the dialog it shows, or null. */
    private AlertDialog fetch() throws Exception {
        // Reset so that getLatestDialog reports only a dialog shown by this fetch.
        ShadowDialog.reset();
        new ServiceBootstrap() {
            @Override
            public void exitApp() {
                exited = true;
            }
        }.register();
        // The answer arrives asynchronously, so the looper is idled in a loop with 20 ms sleeps
        // until a dialog shows or three seconds pass.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != null) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void noticeForThisVersionShowsOnceAndOpensItsPage() throws Exception {
        setNotice(7, 0, 200000, 1, "https://example.org/news", 0);
        // The app's version is 200049, so a range ending at 200000 shows nothing.
        assertNull("version 200049 is past the notice's range", fetch());

        // The same nid with the range 200000 to 200049 covers the version. The resulting dialog
        // cannot be cancelled.
        setNotice(7, 200000, 200049, 1, "https://example.org/news", 0);
        AlertDialog dialog = fetch();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With action 1 the positive button starts ACTION_VIEW on action_param from the current
        // activity.
        Intent page = shadowOf(CallIndiaApplication.getCurrentActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/news", page.getDataString());

        // Fetching the same nid again within pop_fre shows nothing. The later two-second idle
        // shows that force_exit 0 never calls exitApp.
        assertNull("shown again within pop_fre", fetch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(exited);
    }

    @Test
    public void forcedExitNoticeOpensTheStoreThenExits() throws Exception {
        // Action 2 with force_exit 1, and a range up to 9999999 that covers the app's version.
        setNotice(8, 0, 9999999, 2, "", 1);
        AlertDialog dialog = fetch();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store intent is started from the application, with a market details URI for this
        // package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(exited);
        // The exit is delayed: right after the click the flag is still false, and after 1.5 s the
        // dialog is gone and exitApp has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(dialog.isShowing());
        assertTrue(exited);
    }
}
