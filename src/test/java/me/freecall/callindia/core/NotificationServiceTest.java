/*
 * Checks that NotificationService.reportDailyEvent sends one report with page "Service" to the
 * backend rule's server per day, using a new account created before each test. The time of the
 * last report is kept in the call_setting preferences, so a second call on the same day sends
 * nothing.
 */
package me.freecall.callindia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.BackendRule;

/** The service's once-a-day event, sent to the backend stand-in through the started app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void start() throws Exception {
        backend.newAccount();
    }

    /**
     * Waits one second for sent reports to arrive, then counts those whose page is Service. The
     * server object is locked while its report list is read.
     */
    private int serviceEvents() throws InterruptedException {
        Thread.sleep(1000);
        int n = 0;
        synchronized (backend.server) {
            for (JsonObject r : backend.server.reports) {
                if (r.has("page") && r.get("page").getAsString().equals("Service")) n++;
            }
        }
        return n;
    }

    @Test
    public void eventGoesOutOnceADay() throws Exception {
        NotificationService service = Robolectric.buildService(NotificationService.class).get();
        service.reportDailyEvent();
        assertEquals(1, serviceEvents());
        // The time stored under "rpsra" must be within five seconds of now, so it records this
        // send.
        long day = RuntimeEnvironment.getApplication().getSharedPreferences("call_setting", Context.MODE_PRIVATE)
                .getLong("rpsra", 0);
        assertTrue(System.currentTimeMillis() - day < 5000);

        service.reportDailyEvent();
        assertEquals(1, serviceEvents());
    }
}
