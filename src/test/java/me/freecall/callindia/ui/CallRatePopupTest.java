/*
 * Opens a CallRatePopup for an Indian number over a bare Activity, with a new account on the local
 * backend. Every listener callback is recorded as a string in heard, so each test checks both what
 * the popup shows and exactly which callbacks came, in order.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.account.AccountManager;
import net.whatscall.freecall.R;
import testing.BackendRule;
import testing.MainLooper;

/** The call-rate popup that a call from the history opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallRatePopupTest {

    /**
     * Filled by the listener in call order; tests compare it as a whole list, so any extra
     * callback fails them.
     */
    private final List<String> heard = new ArrayList<>();
    @Rule
    public final BackendRule backend = new BackendRule();
    private Activity host;
    private CallRatePopup popup;

    @Before
    public void newAccount() throws Exception {
        backend.newAccount();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup derives country code 91 from "India", as the onCall string below shows.
        popup = new CallRatePopup("India", "9876543210");
        popup.setListener(new CallRatePopup.CallRateListener() {
            public void onClose() { heard.add("close"); }
            public void onCall(String number, String ccode) { heard.add("call " + ccode + " " + number); }
            public void onNetworkError() { heard.add("network error"); }
        });
    }

    private static String indiaTime() {
        // The popup shows the destination's local time; formatting the current time in
        // Asia/Kolkata gives the expected HH:mm.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date());
    }

    @Test
    public void showsTheServersRateAndLocalTimeAndHandsTheCallOn() throws Exception {
        String before = indiaTime();
        popup.show(host);
        Button call = popup.mPopupWindow.getContentView().findViewById(R.id.call_phone);
        // The call button stays disabled until the rate arrives.
        assertFalse(call.isEnabled());

        MainLooper.idleUntil(call::isEnabled);
        int balance = AccountManager.getInstance().getBalance();
        assertEquals(host.getString(R.string.callrate_call_btn_text, 10), call.getText().toString());
        TextView remain = popup.mPopupWindow.getContentView().findViewById(R.id.call_time_remain);
        // Minutes left are the balance divided by the rate, in whole minutes; for example, a
        // balance of 255 at 10 a minute shows 25.
        assertEquals(host.getString(R.string.callrate_remain_time, balance / 10), remain.getText().toString());
        assertEquals(10, AccountManager.getInstance().getRate());
        String shown = ((TextView) popup.mPopupWindow.getContentView().findViewById(R.id.current_time)).getText().toString();
        // Reading the time both before and after the request tolerates the minute changing over in
        // between.
        assertTrue(shown, shown.equals(before) || shown.equals(indiaTime()));

        call.performClick();
        // The click hands country code and number to onCall, and no other callback is heard.
        assertEquals(List.of("call 91 9876543210"), heard);
    }

    @Test
    public void unreachableServerIsReportedAsNetworkError() throws Exception {
        // With the server stopped, the rate request fails and only onNetworkError fires.
        backend.server.stop();
        popup.show(host);
        MainLooper.idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("network error"), heard);
    }
}
