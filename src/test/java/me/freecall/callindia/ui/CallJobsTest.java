/*
 * Drives the main screen end to end under Robolectric. Setup binds SipService so the app's
 * bindService reaches it, opens MainActivity, and waits for the account's SIP username. Each test
 * then clicks through the dial pad, the country picker, the call screen and the history list. Call
 * screens are never started by the system: nextCall pulls the intent MainActivity started for
 * REQUEST_CALLOUT, and talk runs a CalloutActivity on it and hands its result back to main. row
 * and tap reach into the laid-out history list, while friendAccepts and post change the balance on
 * the local server over plain HTTP, outside the app.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.HALF_SECOND;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevan.sipsdk.service.SipService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import app.account.AccountManager;
import backend.BackendServer;
import app.device.TimeUtil;
import app.sip.SipServiceClient;
import calllog.CallLogEntry;
import calllog.CallLogStore;
import net.whatscall.freecall.R;
import testing.BackendRule;
import testing.MainLooper;

/**
 * Calls as the user makes them from the main screen: from the dial pad and from the history list,
 * through the call screen and back, with the backend and SIP stand-ins. The packages are
 * instrumented so that the call screen's and the SIP stand-in's clock is the main looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"me.freecall.callindia.ui", "org.pjsip.pjsua2"})
public class CallJobsTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private BottomNavigationBar tabs;

    @Before
    public void mainScreenWithAnAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SipService service = Robolectric.buildService(SipService.class).create().get();
        // Registers the service's binder under its component name, so MainActivity's bindService
        // to SipService is answered with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), service.onBind(null));
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        am = AccountManager.getInstance();
        // Waits, for at most HALF_SECOND, until the account has a SIP username, so every test
        // starts with an account in place.
        MainLooper.idleUntil(HALF_SECOND, () -> am.getSipUsername().length() > 0);
        tabs = main.findViewById(R.id.bottom_navigation_bar);
        // Starts on tab 0, the tab holding the call fragment and its history list.
        tabs.selectTab(0);
    }

    private void dial(String number) {
        ViewGroup keys = main.findViewById(R.id.dialpad_keys);
        for (char c : number.toCharArray()) {
            // Maps each character to its key by its place in "123456789*0#", so '0' is child 10
            // and '#' child 11; any other character gives -1, for which getChildAt returns null
            // and the click throws.
            keys.getChildAt("123456789*0#".indexOf(c)).performClick();
        }
        // The pad's action button places the call; what follows depends on the audio permission
        // and the balance, as the tests show.
        main.findViewById(R.id.dialpad_floating_action_button).performClick();
    }

    private Intent nextCall() {
        ShadowActivity.IntentForResult started;
        // Started activities come off a queue, and entries for any other request code are dropped
        // on the way; null means nothing was started for REQUEST_CALLOUT since the last look, as
        // the first test checks before the permission is granted.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == MainActivity.REQUEST_CALLOUT) return started.intent;
        }
        return null;
    }

    /** Runs the call screen for the given time after the far end answers, then hangs up. */
    private void talk(Intent call, Duration time) throws InterruptedException {
        CalloutActivity screen = Robolectric.buildActivity(CalloutActivity.class, call).setup().get();
        TextView state = screen.findViewById(R.id.callout_state);
        // The state text switches to the call-duration prefix once the far end answers, so the
        // talk time is counted from the answer, not from dialling.
        MainLooper.idleUntil(HALF_SECOND, () -> state.getText().toString().startsWith(screen.getString(R.string.call_state_duration)));
        // Moves the main looper's clock, which the instrumented call screen reads, so a minute of
        // talk takes no real minute.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        screen.findViewById(R.id.callout_hangup).performClick();
        MainLooper.idleUntil(HALF_SECOND, screen::isFinishing);
        // Hands the screen's result intent back as MainActivity's activity result with result code
        // 0 (RESULT_CANCELED); Robolectric matches it to the request by the intent main started.
        shadowOf(main).receiveResult(call, 0, shadowOf(screen).getResultIntent());
    }

    private View row(int position, int id) {
        RecyclerView list = main.findViewById(R.id.call_record_list);
        // Measuring with unspecified specs and laying out a 1000 by 1000 box makes RecyclerView
        // bind its rows; before that, findViewHolderForAdapterPosition returns null. Each call
        // lays the list out again, so rows added since the last call are found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A finger's tap at the view's centre, dispatched through its list row as a touch is. */
    private static void tap(View view) {
        View row = view;
        // Climbs to the row, the direct child of the RecyclerView, so the touch enters where the
        // list would deliver it; the view must sit inside a RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Rect at = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) row).offsetDescendantRectToMyCoords(view, at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and no time passes between them, so the row sees a
            // tap and not a long press.
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.centerX(), at.centerY(), 0));
        }
        // Runs the click and whatever it posts, such as opening the rate popup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A friend's new account names this one as inviter, which credits it on the server alone. */
    private void friendAccepts() throws Exception {
        // The friend's account is created on the server directly, so the app's own account stays
        // the signed-in one.
        JsonObject friend = post("/v2/account/create/", new JsonObject());
        // The create response itself becomes the invite body, with invite_uid added to name this
        // account as the inviter.
        friend.addProperty("invite_uid", am.getUid());
        // An error value of 0 is the server's success answer.
        assertEquals(0, post("/v2/credit/invite/", friend).get("error").getAsInt());
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        // Posts straight to the local server on BackendServer.PORT, bypassing the app's own
        // client.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        // Enabling output turns the request into a POST once the body is written; an error status
        // makes getInputStream throw, which fails the test.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void aCallFromThePadIsLoggedThenCalledAgainFromTheHistoryAndDeleted() throws Exception {
        // Opens the dial pad; idling lets the fragment transaction finish before the pad's views
        // are used.
        main.findViewById(R.id.floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.dialpad_country).performClick();
        // The country button starts CountrySelectActivity, and building it from the started intent
        // runs the picker as the system would.
        CountrySelectActivity picker = Robolectric.buildActivity(CountrySelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView countries = picker.findViewById(R.id.country_list);
        // Position 14 is Pakistan in the picker's list; scrolling and idling lay it out so that
        // its view holder exists.
        countries.scrollToPosition(14);
        shadowOf(Looper.getMainLooper()).idle();
        countries.findViewHolderForAdapterPosition(14).itemView.performClick();
        // The pick reaches main's dial pad across a pause and resume, as the label check below
        // shows.
        mainController.pause().resume();
        assertEquals("Pakistan +92", ((TextView) main.findViewById(R.id.dialpad_country)).getText().toString());

        dial("3001234567");
        // The first press only asks for RECORD_AUDIO and starts no call.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, nextCall());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivers the grant as the system would after the dialog; granting in the shadow first
        // lets any permission check inside the callback pass.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextCall();
        assertEquals("3001234567", call.getStringExtra("number"));
        assertEquals("92", call.getStringExtra("ccode"));
        assertEquals("Pakistan", call.getStringExtra("cname"));
        // The first call carries the account's current rate; the second call, from the popup,
        // carries the rate the server gave for Pakistan.
        assertEquals(am.getRate(), call.getIntExtra("call_rate", 0));

        // Read before the invite, so the expected title below counts the credit exactly once.
        int balance = am.getBalance();
        friendAccepts();
        // Sixty-one seconds after the answer, the call ends inside its second started minute.
        talk(call, Duration.ofSeconds(61));
        // The invite credit, less two started minutes at Pakistan's rate (40 a minute).
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Worked through: the 5000 invite credit, less 61 s charged as two minutes at 40, leaves
        // 5000 - 80 = 4920 above the starting balance in the drawer's balance item.
        MainLooper.idleUntil(HALF_SECOND, () -> nav.getMenu().findItem(R.id.navigation_balance).getTitle().toString()
                .equals(main.getString(R.string.menu_credits, balance + 5000 - 2 * 40)));
        // After the call, main shows the invite-a-friend prompt; dismissing it leaves the history
        // in view.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.invite_friend_dialog_title),
                ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        prompt.dismiss();
        // After a call, main hides the dial pad and shows the history again.
        assertTrue(main.dialpadFragment.isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_content).getVisibility());
        // History rows show the country code before the number.
        assertEquals("+92 3001234567", text(row(0, R.id.call_item_number)));
        CallLogEntry logged = CallLogStore.getInstance().get(am.getUid()).get(0);
        assertEquals("Pakistan", logged.countryName);
        // callTime is in milliseconds and covers at least the 61 s of talk.
        assertTrue(logged.callTime >= 61000);
        // The row's time text ends with the duration in whole seconds, as TimeUtil formats it.
        assertTrue(text(row(0, R.id.call_item_time)).endsWith(TimeUtil.getTimeLengthDesc(logged.callTime / 1000, main)));

        // The row's call button opens main's CallRatePopup instead of calling directly.
        tap(row(0, R.id.btn_callout));
        CallRatePopup popup = main.callRatePopup;
        Button callButton = popup.mPopupWindow.getContentView().findViewById(R.id.call_phone);
        // The popup enables its call button only once the server's rate has arrived.
        MainLooper.idleUntil(HALF_SECOND, callButton::isEnabled);
        callButton.performClick();
        call = nextCall();
        assertEquals("3001234567", call.getStringExtra("number"));
        assertEquals(40, call.getIntExtra("call_rate", 0));
        talk(call, Duration.ofSeconds(5));
        // A second call to the same number stays in one row, with the count in brackets.
        assertEquals("+92 3001234567 (2)", text(row(0, R.id.call_item_number)));

        row(0, R.id.delete).performClick();
        // Deleting the only row empties both the list on screen and this account's store.
        assertEquals(View.VISIBLE, main.findViewById(R.id.call_empty_container).getVisibility());
        assertTrue(CallLogStore.getInstance().get(am.getUid()).isEmpty());
    }

    @Test
    public void theMainScreenIsRecreatedAfterTheDialPadWasOpen() throws Exception {
        main.findViewById(R.id.floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity old = main;
        // recreate destroys the old activity and builds a new one from its saved state; idling
        // lets the restored fragments attach.
        main = mainController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the bar up again, because the field tabs still holds the old activity's bar.
        main.<BottomNavigationBar>findViewById(R.id.bottom_navigation_bar).selectTab(0);
        assertTrue(main.callFragment.isVisible());
        // The empty view shows because this test logged no calls.
        assertEquals(View.VISIBLE, main.findViewById(R.id.call_empty_container).getVisibility());
        // The destroyed screen no longer listens to the SIP client.
        Field listeners = SipServiceClient.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(SipServiceClient.peekInstance())).contains(old));
    }

    @Test
    public void aCallBeyondTheBalanceIsRefusedForPoints() throws Exception {
        // Granted up front, so the permission request does not stop the dial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A destination priced above the balance, as the rate popup sets it.
        int rate = am.getBalance() + 1;
        // A rate one above the balance means not even one minute can be paid.
        am.setRate(rate);
        main.findViewById(R.id.floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dial("9876543210");
        assertEquals(null, nextCall());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the rate that could not be paid.
        assertEquals(main.getString(R.string.get_points_message, rate),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button moves to tab 1, where scoreFragment shows.
        assertEquals(1, tabs.getCurrentSelectedPosition());
        assertTrue(main.scoreFragment.isVisible());
    }
}
