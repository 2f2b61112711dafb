/*
 * Drives SipServiceClient against a SipService bound through Robolectric and records each listener
 * callback in blocking queues, so a test can wait for the events it expects in their order. The
 * before-method builds the service, routes bindService to its binder, resets the client singleton
 * and sets a user. Each test then dials, which lets the main looper run the queued work, and reads
 * events with a five-second wait. The remaining tests call PjSipManager, SipCall and
 * SipCoreManager directly to cover registration, hang-up and quality reports.
 */
package app.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.synevan.sipsdk.config.SipConfigEditor;
import com.synevan.sipsdk.service.SipService;
import com.synevan.sipsdk.sipclient.SipCoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.app.PjSipManager;
import org.pjsip.pjsua2.app.SipAccount;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import testing.MainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SipServiceClientTest {

    /**
     * Named events from the listener in arrival order. A blocking queue lets the test wait for
     * callbacks that come in later.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Seconds from onCallShowDuring are kept apart from the named events, so ticks cannot break
     * the ordered event checks.
     */
    private final BlockingQueue<Integer> ticks = new LinkedBlockingQueue<>();
    /**
     * Volatile so that the test thread sees the values the callback wrote before it queued its
     * "quality" event.
     */
    private volatile Object[] quality;
    private SipServiceClient client;

    @Before
    public void bindClient() {
        Application app = RuntimeEnvironment.getApplication();
        SipConfigEditor.createInstance(app);
        SipService service = Robolectric.buildService(SipService.class).create().get();
        // Makes bindService for SipService connect to the binder of the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), service.onBind(null));
        // Clearing the singleton makes getInstance build a client for this application, which then
        // gets this test's user and listener.
        SipServiceClient.instance = null;
        client = SipServiceClient.getInstance(app);
        client.setSipUser("1001", "secret");
        client.addListener(new SipServiceClient.CallListener() {
            public void onRegisterSuccessful() { events.add("registered"); }
            public void onRegisterFailed() { events.add("registration failed"); }
            public void onCallOutRing() { events.add("ringing"); }
            public void onCallEstablished() { events.add("answered"); }
            public void onCallShowDuring(int seconds) { ticks.add(seconds); }
            public void onCallEnded(int code) { events.add("ended " + code); }
            public void onCallOutFailed(int code) { events.add("failed " + code); }
            public void onCallQuality(String callId, String codec, int duration, int resDelay, int connDelay,
                                      int rxPkt, int rxLoss, int rxJitter, int txPkt, int txLoss) {
                // Keeps only callId, codec, duration, received packets, received loss and sent
                // packets, at indexes 0 to 5 as the test reads them.
                quality = new Object[] {callId, codec, duration, rxPkt, rxLoss, txPkt};
                events.add("quality");
            }
        });
    }

    @After
    public void acceptRegistrations() {
        // The refusal is static state, so it is cleared after each test to let later tests
        // register.
        Account.setRegistrationRefusal(null);
    }

    private void dial() {
        client.callOut("0091987654321");
        // Runs the work that callOut posted on the main looper. The listener events themselves are
        // awaited through next().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String next() throws InterruptedException {
        // Fails the test with a message when nothing arrives within five seconds, instead of
        // passing null on to a comparison.
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event in 5 s", event);
        return event;
    }

    @Test
    public void callRingsIsAnsweredTicksAndEndsWithItsQualityReport() throws Exception {
        dial();
        assertEquals("registered", next());
        assertEquals("ringing", next());
        assertEquals("answered", next());

        assertTrue(client.sendDTMF("5"));
        client.setMuted(true);
        assertTrue(client.isMuted());
        assertFalse(client.isSpeakerOn());
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "call.wav");
        assertTrue(client.startRecord(recording.getPath()));
        assertTrue(recording.length() > 0);
        client.stopRecord();

        // Duration ticks begin at 0 and then reach 1 while the call is established.
        assertEquals(Integer.valueOf(0), ticks.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), ticks.poll(5, TimeUnit.SECONDS));
        client.rejectCall();
        // Rejecting the call reports end code 603, the SIP Decline status, and the quality report
        // follows it.
        assertEquals("ended 603", next());
        assertEquals("quality", next());
        assertFalse(((String) quality[0]).isEmpty());
        assertEquals("G729", quality[1]);
        // After at least two ticks the duration is at least 1000. At least 40 packets were
        // received, none were lost, and exactly as many were sent as received.
        assertTrue((Integer) quality[2] >= 1000);
        assertTrue((Integer) quality[3] >= 40);
        assertEquals(0, quality[4]);
        assertEquals(quality[3], quality[5]);
    }

    @Test
    public void refusedRegistrationReachesTheListenerOncePerTry() throws Exception {
        Account.setRegistrationRefusal(pjsip_status_code.PJSIP_SC_FORBIDDEN);
        dial();
        // Each registration attempt reports the refusal once. After two reports, 300 ms with no
        // event shows that no further report reaches the listener.
        assertEquals("registration failed", next());
        assertEquals("registration failed", next());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void busyCalleeReachesTheListenerAsAFailedCall() throws Exception {
        // 486 is the SIP Busy Here status. Registration still succeeds, and only the call fails.
        Call.failNextCall(pjsip_status_code.PJSIP_SC_BUSY_HERE);
        dial();
        assertEquals("registered", next());
        assertEquals("failed 486", next());
    }

    @Test
    public void tlsRegistrationAsksTheTlsPortForOneHundredMinutes() throws Exception {
        // Sets a different SIP URI before binding, then registers through PjSipManager directly.
        // The REGISTER line is then found in the LogWriter log: it goes to port 5061, the standard
        // SIP-over-TLS port, and carries Expires 6000 seconds, which is one hundred minutes.
        SipConfigEditor.getInstance().setSipUri("sip:1002@voice.example");
        client.bindToService();
        shadowOf(Looper.getMainLooper()).idle();
        PjSipManager.getInstance().logoutTestServer();
        PjSipManager.getInstance().registerSip(false);
        assertEquals("registered", next());
        PjSipManager.getInstance().logoutTestServer();
        assertTrue(ShadowLog.getLogsForTag("LogWriter").stream().anyMatch(log ->
                log.msg.startsWith("REGISTER sip:127.0.0.1:5061 ") && log.msg.contains("Expires: 6000\r\n")));
    }

    @Test
    public void hangupCallEndsAnOutgoingCall() throws Exception {
        SipCall call = new SipCall(new SipAccount(PjSipManager.getInstance()), -1);
        call.makeCall("sip:0091987654321@127.0.0.1", new CallOpParam(true));
        call.hangupCall();
        // Passes once the call's state becomes DISCONNECTED while MainLooper.idleUntil runs the
        // looper.
        MainLooper.idleUntil(() -> call.getCurrentState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    @Test
    public void callQualityWithoutARemoteListenerIsDropped() {
        // There is no assertion: the test passes as long as a quality report with no remote
        // listener attached throws nothing.
        new SipCoreManager(RuntimeEnvironment.getApplication()).onCallQuality("c-1", "G729", 1000, 0, 0, 50, 0, 0, 50, 0);
    }
}
