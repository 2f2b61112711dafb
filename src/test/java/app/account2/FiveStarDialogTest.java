/*
 * Shows FiveStarDialog over a bare AppCompatActivity, clicks one of its buttons, and checks that
 * the dialog closed, whether a store page was started, and which statuses reached the backend's
 * reports. answers waits a fixed time, then keeps only reports whose page is TipGpFiveStar.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.whatscall.freecall.R;
import testing.BackendRule;

/** The rating prompt: each answer is reported to the backend stand-in, and "yes" opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class FiveStarDialogTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void start() throws Exception {
        // Each test starts with an account on the backend.
        backend.newAccount();
    }

    private List<Integer> answers() throws InterruptedException {
        // A fixed 1 s wait: reports that arrive later are not in the list.
        Thread.sleep(1000);
        List<Integer> statuses = new ArrayList<>();
        // Holds the server's monitor while walking its reports.
        synchronized (backend.server) {
            for (JsonObject r : backend.server.reports) {
                if (r.has("page") && r.get("page").getAsString().equals("TipGpFiveStar")) {
                    statuses.add(r.get("status").getAsInt());
                }
            }
        }
        // Sorted so the check does not depend on arrival order: "no" gives -1 and "yes" gives 1,
        // giving [-1, 1].
        Collections.sort(statuses);
        return statuses;
    }

    private static FiveStarDialog show(Activity activity, int button) {
        FiveStarDialog dialog = new FiveStarDialog(activity);
        dialog.show();
        dialog.findViewById(button).performClick();
        // Running the main looper lets the work the click posted finish before the test checks the
        // dialog and the started intents.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void answersAreReportedAndYesOpensTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(show(activity, R.id.five_star_btn_no).isShowing());
        // The "no" answer starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertFalse(show(activity, R.id.five_star_btn_yes).isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(List.of(-1, 1), answers());
    }
}
