package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.AccountManager;
import backend.BackendServer;
import net.whatscall.freecall.R;
import testing.AppSingletons;

/** The rating prompt: each answer is reported to the backend stand-in, and "yes" opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class FiveStarDialogTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(BackendServer.PORT);
        AccountManager am = AccountManager.getInstance();
        am.reportDeviceInfo();
        am.refreshSession();
        for (long end = System.currentTimeMillis() + 5000; am.getUid().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    @After
    public void stop() throws Exception {
        server.stop();
        AppSingletons.clear();
    }

    private List<Integer> answers() throws InterruptedException {
        Thread.sleep(1000);
        List<Integer> statuses = new ArrayList<>();
        synchronized (server) {
            for (JsonObject r : server.reports) {
                if (r.has("page") && r.get("page").getAsString().equals("TipGpFiveStar")) {
                    statuses.add(r.get("status").getAsInt());
                }
            }
        }
        Collections.sort(statuses);
        return statuses;
    }

    private static FiveStarDialog show(Activity activity, int button) {
        FiveStarDialog dialog = new FiveStarDialog(activity);
        dialog.show();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void answersAreReportedAndYesOpensTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(show(activity, R.id.five_star_btn_no).isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertFalse(show(activity, R.id.five_star_btn_yes).isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(List.of(-1, 1), answers());
    }
}
