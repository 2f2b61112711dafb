package me.freecall.callindia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import backend.BackendServer;
import testing.AppSingletons;

/** The service's once-a-day event, sent to the backend stand-in through the started app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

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

    private int serviceEvents() throws InterruptedException {
        Thread.sleep(1000);
        int n = 0;
        synchronized (server) {
            for (JsonObject r : server.reports) {
                if (r.has("page") && r.get("page").getAsString().equals("Service")) n++;
            }
        }
        return n;
    }

    @Test
    public void eventGoesOutOnceADay() throws Exception {
        NotificationService service = Robolectric.buildService(NotificationService.class).get();
        service.pollNotifications();
        assertEquals(1, serviceEvents());
        long day = RuntimeEnvironment.getApplication().getSharedPreferences("call_setting", Context.MODE_PRIVATE)
                .getLong("rpsra", 0);
        assertTrue(System.currentTimeMillis() - day < 5000);

        service.pollNotifications();
        assertEquals(1, serviceEvents());
    }
}
