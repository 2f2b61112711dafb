// Stand-in for pjsua2's Call (the native pjsip library is not served). Plays the far end too: an
// outgoing call goes CALLING, EARLY (180 Ringing), then CONFIRMED (200 OK) with one audio stream,
// each change delivered later on the library's worker thread; hangup ends it as DISCONNECTED with
// the given code. The far end never hangs up by itself, and no call comes in. As the SIP server
// that carries the call, it tells the backend stand-in of each answered call when it ends.
package org.pjsip.pjsua2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Call {
    private static final AtomicInteger nextId = new AtomicInteger();
    private static volatile pjsip_status_code nextFailure;

    private final Account account;
    private final int id;
    private final String callId = UUID.randomUUID().toString();
    private final AudioMedia stream = new AudioMedia();
    private volatile String remoteUri = "";
    private volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private volatile pjsip_status_code lastStatusCode;
    private volatile boolean deleted;
    private volatile long startTime;
    private volatile long earlyTime;
    private volatile long confirmedTime;

    /** Makes the far end answer the next outgoing call with this final code instead of ringing. */
    public static void failNextCall(pjsip_status_code code) {
        nextFailure = code;
    }

    public Call(Account acc, int callId) {
        account = acc;
        id = callId < 0 ? nextId.getAndIncrement() : callId;
    }

    public CallInfo getInfo() {
        return new CallInfo(state, callId, lastStatusCode, remoteUri, account.getIdUri());
    }

    public void makeCall(String dstUri, CallOpParam prm) {
        remoteUri = dstUri;
        startTime = System.currentTimeMillis();
        pjsip_status_code failure = nextFailure;
        nextFailure = null;
        change(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null, 10);
        if (failure != null) {
            change(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, failure, 150);
        } else {
            change(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING, 150);
            change(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK, 400);
        }
    }

    /** Only an incoming call is answered, and none comes in here. */
    public void answer(CallOpParam prm) {
    }

    /**
     * An unset code ends the call with 603 Decline here; pjsua instead picks a code by the call's
     * state.
     */
    public void hangup(CallOpParam prm) {
        change(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED,
                prm.statusCode == null ? pjsip_status_code.PJSIP_SC_DECLINE : prm.statusCode, 10);
    }

    /**
     * The digits are only logged here; pjsua2 sends them over the call's audio stream.
     */
    public void dialDtmf(String digits) {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new IllegalStateException("no active audio stream");
        }
        Endpoint.log("DTMF " + digits + " sent on call " + id);
    }

    public void sendInstantMessage(SendInstantMessageParam prm) {
        Endpoint.log("MESSAGE " + prm.getTxOption().targetUri + " SIP/2.0\r\nContent-Type: " + prm.contentType + "\r\n\r\n" + prm.content);
    }

    public Media getMedia(long medIdx) {
        return medIdx == 0 && state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? stream : null;
    }

    /**
     * Here this only drops the state changes still pending; pjsua2's delete frees the native call
     * object.
     */
    public void delete() {
        deleted = true;
    }

    /** Statistics of the audio stream: one G729 packet of 20 bytes each 20 ms, each way, none lost. */
    public String dump(boolean withMedia, String indent) {
        long now = System.currentTimeMillis();
        long talk = confirmedTime == 0 ? 0 : now - confirmedTime;
        long packets = talk / 20;
        String total = "total " + amount(packets) + "pkt " + amount(packets * 20) + "B (" + amount(packets * 60)
                + "B +IP hdr) @avg=8.0Kbps/24.0Kbps";
        String jitter = "jitter     :   0.000   0.000   0.000   0.000   0.000";
        String host = remoteUri.substring(remoteUri.indexOf('@') + 1);
        return String.format(Locale.US, "%1$sCall time: %2$ds, 1st res in %3$d ms, conn in %4$dms\n"
                + "%1$s  #0 audio G729 @8kHz, sendrecv, peer=%5$s:4000\n"
                + "%1$s     RX pt=18\n%1$s        %6$s\n%1$s        pkt loss=0 (0.0%%), discrd=0 (0.0%%)\n%1$s        %7$s\n"
                + "%1$s     TX pt=18, ptime=20\n%1$s        %6$s\n%1$s        pkt loss=0 (0.0%%), dup=0 (0.0%%)\n%1$s        %7$s\n"
                + "%1$s    RTT msec       :   0.000   0.000   0.000   0.000   0.000\n",
                indent, talk / 1000, earlyTime == 0 ? 0 : earlyTime - startTime,
                confirmedTime == 0 ? 0 : confirmedTime - startTime, host, total, jitter);
    }

    private static String amount(long n) {
        return n < 1000 ? String.valueOf(n) : String.format(Locale.US, "%.1fK", n / 1000f);
    }

    /** Posts the SIP user, the dialled number and the talk time to the backend on the registrar's host. */
    private void reportEnded(long talkMs) {
        String id = account.getIdUri();
        String user = id.substring(id.indexOf("sip:") + 4, id.indexOf('@'));
        String host = id.substring(id.indexOf('@') + 1).replaceAll("[>;:].*", "");
        String number = remoteUri.substring(remoteUri.indexOf(':') + 1, remoteUri.indexOf('@'));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + backend.BackendServer.PORT
                    + "/sip/call/end/").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(String.format(Locale.US, "{\"sip_user\":\"%s\",\"number\":\"%s\",\"talk_ms\":%d}",
                        user, number, talkMs).getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
        } catch (IOException e) {
            System.out.println("Call to " + number + " not reported to the backend: " + e);
        }
    }

    private void change(final pjsip_inv_state newState, final pjsip_status_code code, long delayMs) {
        Endpoint.worker.schedule(() -> {
            if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                return;
            }
            String msg = code == null ? "INVITE " + remoteUri + " SIP/2.0" : "SIP/2.0 " + code.swigValue() + " " + code.reason;
            msg += "\r\nCall-ID: " + callId + "\r\n";
            Endpoint.log(msg);
            if (newState == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                earlyTime = System.currentTimeMillis();
            } else if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                confirmedTime = System.currentTimeMillis();
            }
            if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && confirmedTime != 0) {
                reportEnded(System.currentTimeMillis() - confirmedTime);
            }
            state = newState;
            lastStatusCode = code == null ? lastStatusCode : code;
            onCallState(new OnCallStateParam(new SipEvent(msg)));
            if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                onCallMediaState(new OnCallMediaStateParam());
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallMediaEvent(OnCallMediaEventParam prm) {
    }

    public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
    }
}
