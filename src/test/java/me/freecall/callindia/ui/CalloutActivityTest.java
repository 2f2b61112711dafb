/*
 * Runs CalloutActivity on an intent built by hand, after creating an account and giving its SIP
 * user and caller number to the SipServiceClient singleton. Each test follows the state text
 * through ringing, duration, end or failure by idling the main looper, then checks the activity
 * result and the single CallLogStore entry for the account. Call.failNextCall and
 * Account.setRegistrationRefusal make the SIP side refuse. Both are static, so @After clears them
 * before later tests run.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.HALF_SECOND;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synevan.sipsdk.service.SipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.account.AccountManager;
import app.device.DeviceInfo;
import app.device.DtmfPlayer;
import app.sip.SipServiceClient;
import calllog.CallLogEntry;
import calllog.CallLogStore;
import net.whatscall.freecall.R;
import testing.BackendRule;
import testing.MainLooper;

/**
 * The call screen as MainActivity.startCallout opens it, with a new account's SIP credentials from
 * the backend stand-in and the SIP engine over the pjsua2 stand-in. The screen's package is
 * instrumented so that its clock is the main looper's, which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "me.freecall.callindia.ui")
public class CalloutActivityTest {

    /**
     * The per-minute price put into every intent; the balance test below uses multiples of it.
     */
    private static final int RATE = 10;

    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;
    private ActivityController<CalloutActivity> controller;
    private CalloutActivity screen;

    @Before
    public void newAccountWithSipCredentials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        am = AccountManager.getInstance();
        am.reportDeviceInfo();
        am.createAccount();
        // Waits, for at most HALF_SECOND, for the SIP username, so there are credentials to give
        // the client.
        MainLooper.idleUntil(HALF_SECOND, () -> am.getSipUsername().length() > 0);
        // What MainActivity does once the account is there, and the service that bindService reaches.
        SipServiceClient.peekInstance().setCallerNumber(am.getPhone());
        SipServiceClient.peekInstance().setSipUser(am.getSipUsername(), am.getSipPassword());
        SipService service = Robolectric.buildService(SipService.class).create().get();
        // Binds SipService by component name, so the screen's client reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), service.onBind(null));
    }

    @After
    public void clear() throws Exception {
        // Clearing both static refusals keeps one test's failure from breaking the next test's
        // call.
        Call.failNextCall(null);
        Account.setRegistrationRefusal(null);
    }

    private void call(int balance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalloutActivity.class);
        intent.putExtra("number", "9876543210");
        intent.putExtra("ccode", "91");
        intent.putExtra("cname", "India");
        intent.putExtra("call_rate", RATE);
        intent.putExtra("balance", balance);
        intent.putExtra("from", 1);
        // Runs create, start and resume; from here the call's progress is driven by idling the
        // main looper.
        controller = Robolectric.buildActivity(CalloutActivity.class, intent).create().start().resume();
        screen = controller.get();
        // Creates the DTMF player for this screen before any key is pressed, which the keypad
        // checks below need.
        DtmfPlayer.createInstance(screen);
    }

    /** Lets the engine's thread run while the screen's clock moves on by one refresh (500 ms) a step. */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private CallLogEntry loggedCall() {
        List<CallLogEntry> calls = CallLogStore.getInstance().get(am.getUid());
        // Exactly one entry must be logged per call; none or a second one fails here.
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void callIsAnsweredControlledHungUpAndLogged() throws Exception {
        call(am.getBalance());
        assertTrue(text(R.id.callout_number).contains("9876543210"));
        assertEquals(RATE + " " + screen.getString(R.string.callout_call_rate_unit), text(R.id.callout_rate_value));
        // Waits for the ringing text, then for the duration text that follows the answer.
        MainLooper.idleUntil(HALF_SECOND, () -> text(R.id.callout_state).startsWith(screen.getString(R.string.call_state_ring)));
        MainLooper.idleUntil(HALF_SECOND, () -> text(R.id.callout_state).startsWith(screen.getString(R.string.call_state_duration)));

        SipServiceClient client = SipServiceClient.peekInstance();
        click(R.id.keyboard);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.number_area).getVisibility());
        click(R.id.number_five);
        // A pressed digit is appended to the shown number after a space and sent as DTMF, which
        // LogWriter records.
        assertTrue(text(R.id.callout_number).endsWith(" 5"));
        assertTrue(ShadowLog.getLogsForTag("LogWriter").stream().anyMatch(l -> l.msg.startsWith("DTMF 5 ")));
        click(R.id.keyboard);
        click(R.id.callout_mute);
        // Mute and speaker state are read from the client, not from the buttons, so the clicks
        // must reach the SIP side.
        assertTrue(client.isMuted());
        assertFalse(client.isSpeakerOn());
        click(R.id.callout_speaker);
        assertTrue(client.isSpeakerOn());
        // Turning the phone keeps the screen and its call: a new screen would dial again.
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame holds only if the activity is kept through the change rather than recreated.
        assertSame(screen, controller.configurationChange(landscape).get());

        click(R.id.callout_recording);
        // Starting a recording creates one .wav file in the save directory at once.
        File[] recordings = new File(DeviceInfo.getSaveRecordingDir(screen)).listFiles();
        assertEquals(1, recordings.length);
        assertTrue(recordings[0].getName().endsWith(".wav"));
        // Two seconds of recording, which also sets the lower bound on callTime below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(R.id.callout_recording);
        // Stopping the recording puts the label back to its default text.
        assertEquals(screen.getString(R.string.callout_recording_text), text(R.id.callout_recording_text));

        click(R.id.callout_hangup);
        // One 500 ms step lets the end state show before the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(text(R.id.callout_state).startsWith(screen.getString(R.string.call_state_end)));
        MainLooper.idleUntil(HALF_SECOND, screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        int callTime = result.getIntExtra("callTime", 0);
        // callTime is in milliseconds, and the two recorded seconds fell inside the answered call,
        // so it is at least 2000.
        assertTrue(callTime >= 2000);
        assertEquals(3, result.getIntExtra("endState", 0));

        CallLogEntry logged = loggedCall();
        assertEquals("9876543210", logged.oppNumber);
        assertEquals("91", logged.countryCode);
        assertEquals("India", logged.countryName);
        assertEquals(3, logged.endState);
        // A hangup from this side is logged with 603 and endState 3, the same values the balance
        // test expects when money runs out.
        assertEquals(603, logged.resCode);
        assertEquals(callTime, logged.callTime);

        // The call's quality goes out with each value under its own key.
        MainLooper.idleUntil(() -> backend.server.reports.stream().anyMatch(r -> r.has("audio_type")));
        JsonObject quality = backend.server.reports.stream().filter(r -> r.has("audio_type")).findFirst().get();
        assertEquals("G729", quality.get("audio_type").getAsString());
        // No end_code key is sent with the quality values.
        assertFalse(quality.has("end_code"));
    }

    @Test
    public void everyStartedMinuteIsChargedAndAnEmptyBalanceHangsUp() throws Exception {
        // With a balance of 25, the first minute is charged at the answer, leaving 15: enough for
        // one more minute.
        call(2 * RATE + 5);
        MainLooper.idleUntil(HALF_SECOND, () -> text(R.id.callout_state).startsWith(screen.getString(R.string.call_state_duration)));
        // 15 / 10 = 1 whole minute left.
        assertEquals("15", text(R.id.callout_balance_value));
        assertEquals("1" + screen.getString(R.string.callout_reamin_time_unit), text(R.id.callout_remain_time_value));

        // At 60 s the second minute starts and costs 10, leaving 5, which is less than a minute's
        // rate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("5", text(R.id.callout_balance_value));
        assertEquals(screen.getString(R.string.callout_tip_no_enough_one_minute), text(R.id.callout_remain_time_value));

        // At 121 s a third minute would start, which 5 cannot pay, so the call hangs itself up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        MainLooper.idleUntil(HALF_SECOND, screen::isFinishing);
        CallLogEntry logged = loggedCall();
        assertEquals(3, logged.endState);
        assertEquals(603, logged.resCode);
        // The call lasted at least two whole minutes.
        assertTrue(logged.callTime >= 120000);
    }

    private CallLogEntry failedCall() throws InterruptedException {
        call(am.getBalance());
        // A failed call never reaches the duration state, and its state text equals the failed
        // text exactly.
        MainLooper.idleUntil(HALF_SECOND, () -> text(R.id.callout_state).equals(screen.getString(R.string.call_state_failed)));
        MainLooper.idleUntil(HALF_SECOND, screen::isFinishing);
        // A default of -1 tells a missing extra apart from a call time of 0.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("callTime", -1));
        CallLogEntry logged = loggedCall();
        assertEquals(0, logged.callTime);
        return logged;
    }

    @Test
    public void refusedCallFailsAndIsLoggedWithTheServersCode() throws Exception {
        Call.failNextCall(pjsip_status_code.PJSIP_SC_BUSY_HERE);
        // The busy response PJSIP_SC_BUSY_HERE is logged as result code 486.
        assertEquals(486, failedCall().resCode);
    }

    @Test
    public void refusedRegistrationFailsTheCall() throws Exception {
        Account.setRegistrationRefusal(pjsip_status_code.PJSIP_SC_FORBIDDEN);
        // With registration refused, the call fails and is logged with -111 rather than a SIP
        // status.
        assertEquals(-111, failedCall().resCode);
    }
}
