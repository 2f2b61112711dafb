/*
 * Wraps one pjsua2 endpoint and one test SIP account in a process-wide singleton. A static block
 * creates, configures and starts the native library once. Instance methods register the account,
 * place, answer and end calls, send DTMF and record call audio. notifyRegState, notifyCallState
 * and onIncomingCall serve as the stack's callbacks and relay events to the SipCoreManager given
 * to registerListener, so set that listener before registering or calling. Only one call is
 * tracked, in mSipCall: initCall resets its timing and quality state, and a counting thread polls
 * it each second from the answer until the end state clears it.
 */
package org.pjsip.pjsua2.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.synevan.sipsdk.sipclient.SipCallListener;
import com.synevan.sipsdk.sipclient.SipCoreManager;
import com.synevan.sipsdk.sipclient.SipRegisterListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountInfo;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaRecorder;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua2JNI;

public class PjSipManager {
    /**
     * Compared with mCallQuality.sipType: for this type, call duration is recorded only when a
     * positive ring delay was measured.
     */
    private static final int TYPE_BANDWIDTH_SIP_SERVER = 1;
    public static final int TYPE_OUR_SIP_SERVER = 2;
    private static final String UNKNOWN = "Unknown";
    public static final String TAG = "PjSipManager";
    /**
     * The JVM initialises the holder on the first getInstance call, once and thread-safely. By
     * then PjSipManager's own static block has already run.
     */
    private static class SingletonHolder {
        private static final PjSipManager INSTANCE = new PjSipManager();
    }

    private static MyLogWriter logWriter;
    /**
     * Applied to both the log level and the console level in init.
     */
    private static final int LOG_LEVEL = 6;
    /**
     * Shared by all instances and also used directly by startAudioRecorder and adjustVolume.
     */
    public static Endpoint ep;
    private static EpConfig epConfig;
    /**
     * One config object is reused for all three transports, so the port set before the TLS
     * transport stays on it.
     */
    private static TransportConfig sipTpConfig;

    /**
     * Millisecond timestamps: lastActionTime is set in initCall, lastRingTime on EARLY and
     * lastCallTime on CONFIRMED. For example, initCall at 1000 and EARLY at 1300 give an ack delay
     * of 300.
     */
    private long lastRingTime;
    private long lastCallTime;
    private long lastActionTime;

    private SipCallQuality mCallQuality;

    private SipCallListener mSipCallListener;
    private SipRegisterListener mSipRegisterListener;
    /**
     * Volatile because CountingThread reads it on its own thread while stack callbacks set and
     * clear it.
     */
    private volatile SipCall mSipCall;
    private boolean mCallAnswered = false;
    private boolean mIncoming;

    private String mCallOutNumber = "";

    private SipAccount mTestSipAccount;

    /**
     * Non-null only between a successful startAudioRecorder and stopAudioRecorder; a non-null
     * mCaptureMedia is the "already recording" test.
     */
    private AudioMediaRecorder mMediaRecorder = null;
    private AudioMedia mCaptureMedia = null;
    private AudioMedia mRemoteMedia = null;

    private PjSipManager() {
        // The test account gets a back-reference to this manager.
        mTestSipAccount = new SipAccount(this);
    }

    public static PjSipManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Forwards every stack log entry to logcat at debug level. The static logWriter field keeps a
     * Java reference to it for the life of the class.
     */
    private static class MyLogWriter extends LogWriter {

        @Override
        public void write(LogEntry entry) {
            Log.d("LogWriter", entry.getMsg());
        }

    }

    static {
        // The native library must load before any pjsua2 object is built; everything here is
        // static, so the setup runs once per class load. Where it is absent (the JVM), the Java
        // classes of org.pjsip.pjsua2 serve the calls alone.
        try {
            System.loadLibrary("pjsua2");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "pjsua2: " + e.getMessage());
        }
        // These are built even if the library failed to load.
        ep = new Endpoint();
        epConfig = new EpConfig();
        sipTpConfig = new TransportConfig();

        init();
    }

    /**
     * Steps run in a fixed order: libCreate, log and media config, libInit, three transports,
     * libStart, codec priorities. A failure in libCreate or libInit returns early and skips every
     * later step; transport failures are ignored one by one.
     */
    private static void init() {
        try {
            ep.libCreate();
        } catch (Exception e) {
            return;
        }

        // Override log level setting
        epConfig.getLogConfig().setLevel(LOG_LEVEL);
        epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);

        LogConfig log_cfg = epConfig.getLogConfig();
        logWriter = new MyLogWriter();
        log_cfg.setWriter(logWriter);
        // Clears the CR and newline decoration bits, so the messages passed to Log.d carry no
        // trailing line break.
        log_cfg.setDecor(log_cfg.getDecor() &
                ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                        pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        // no Vad.
        epConfig.getMedConfig().setNoVad(true);

        /* Init endpoint */
        try {
            // If init fails, no transport is created and the library is never started.
            ep.libInit(epConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Create UDP transport.
        try {
            // Each transport has its own try, so a failure in one does not stop the others.
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
        } catch (Exception e) {
        }

        // Create TCP transport.
        try {
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
        } catch (Exception e) {
        }

        try {
            // UDP and TCP were created before this call, so only the TLS transport gets this port.
            sipTpConfig.setPort(5071);
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, sipTpConfig);
        } catch (Exception e) {
        }

        try {
            // Codec priorities are set only after libStart; if libStart throws, all three are
            // skipped.
            ep.libStart();
            ep.codecSetPriority("PCMA/8000", SipConstant.MIDDLE_PRIORITY);
            ep.codecSetPriority("PCMU/8000", SipConstant.MIDDLE_PRIORITY);
            // Set it to highest priority; last, as a build without G729 throws here
            ep.codecSetPriority("G729/8000", SipConstant.HIGH_PRIORITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///// register listener to the event of Sip Stack
    public void registerListener(SipCoreManager listener) {
        // One SipCoreManager object serves as both the call listener and the register listener.
        mSipCallListener = listener;
        mSipRegisterListener = listener;
    }

    //// callbacks of core sip stack ////
    public void notifyRegState(SipAccount sipAccount, pjsip_status_code code, String reason, int expiration) {
        // Any 2xx counts as success: 200 / 100 = 2, while 401 / 100 = 4.
        boolean isOk = code.swigValue() / 100 == 2;
        if (isOk) {
            // A 2xx with zero expiration produces no callback at all.
            if (expiration > 0) {
                if (mSipRegisterListener != null) {
                    mSipRegisterListener.onRegisterSuccessful(sipAccount.getSipAccountInfo());
                }
            }
        } else {
            // For example, code 408 with reason "Request Timeout" gives "408, Request Timeout"; a
            // null reason gives just "408".
            String message = reason == null ? "" + code.swigValue() : code.swigValue() + ", " + reason;
            // Only the test account is retried, and only while it has info and couldRetry allows
            // it. The retry switches the IP and goes through registerSipAccount with retry=true,
            // which calls modify. The listener still hears about each failure.
            if (mTestSipAccount.equals(sipAccount)) {
                if (mTestSipAccount.getSipAccountInfo() != null && mTestSipAccount.couldRetry()) {
                    mTestSipAccount.updateIp();
                    registerSipAccount(mTestSipAccount, true);// re-register with another ip
                }
            }

            if (mSipRegisterListener != null) {
                mSipRegisterListener.onRegisterFailed(message);
            }
        }
    }

    public void notifyCallState(SipCall call) {
        // Events for any call other than the tracked one are ignored.
        if (mSipCall != null && mSipCall == call) {
            CallInfo ci = null;
            try {
                ci = call.getInfo();
            } catch (Exception e) {
            }

            // If getInfo throws, the state becomes NULL, and the next check returns on it.
            pjsip_inv_state state = ci == null ? pjsip_inv_state.PJSIP_INV_STATE_NULL : ci.getState();
            // In pjsip's state order (NULL, CALLING, INCOMING, EARLY, CONNECTING, CONFIRMED,
            // DISCONNECTED), this drops everything before EARLY.
            if (state.swigValue() < pjsip_inv_state.PJSIP_INV_STATE_EARLY.swigValue()) {
                return;
            }

            if (state.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_EARLY.swigValue()) {
                lastRingTime = System.currentTimeMillis();
                // The ack delay is the time from initCall to the first provisional ringing state.
                mCallQuality.setAckDelay(lastRingTime - lastActionTime);
                // only outgoing calls report ringing
                if (!mIncoming) {
                    mSipCallListener.onCallOutRing(ci == null ? "" : ci.getCallIdString());
                }

            } else if (state.swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                // do nothing.
            } else if (state.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                // lastCallTime is the base both for getBaseTime and for the seconds CountingThread
                // reports.
                lastCallTime = System.currentTimeMillis();
                mCallAnswered = true;
                mSipCallListener.onCallEstablished();

                // Starts after mCallAnswered is set. The counter stops once mSipCall is cleared in
                // the end branch below.
                startCounting();

                //compute ring duration
                mCallQuality.setRingDelay(lastCallTime - lastRingTime);
            } else { // > pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()

                // compute call duration
                if (mCallQuality != null) {
                    if (mCallQuality.sipType != TYPE_BANDWIDTH_SIP_SERVER
                            || mCallQuality.ringDelay > 0) {
                        mCallQuality.setCallDuration(System.currentTimeMillis() - lastCallTime);
                    }
                }

                // Clearing the call here ends the CountingThread loop and makes later events for
                // this call fall through the first check. ci is non-null here, because a null ci
                // maps to NULL and returned above.
                mSipCall = null;
                int lastCode = -1;
                pjsip_status_code pcode;
                if ((pcode = ci.getLastStatusCode()) != null) {
                    lastCode = pcode.swigValue();
                }
                if (mIncoming) {
                    // Incoming calls count as missed only for codes from 400 up other than DECLINE,
                    // so a local reject is not reported as missed.
                    if (lastCode >= 400 && lastCode != pjsip_status_code.PJSIP_SC_DECLINE.swigValue()) {
                        mSipCallListener.onCallMissed(lastCode);
                    }
                } else {
                    // An outgoing call that ends with DECLINE or OK goes on to onCallEnd; any
                    // other code, including -1 when no status is known, stops the recorder and
                    // returns early as a failed call-out.
                    if (lastCode != pjsip_status_code.PJSIP_SC_DECLINE.swigValue()
                            && lastCode != pjsip_status_code.PJSIP_SC_OK.swigValue()) {
                        //callout failed
                        mSipCallListener.onCallOutFailed(lastCode);
                        stopAudioRecorder();
                        return;
                    }
                }
                // Reached for incoming calls, and for outgoing calls ending with DECLINE or OK.
                // The recorder is stopped after the listener is told.
                mSipCallListener.onCallEnd(lastCode);
                stopAudioRecorder();
            }
        }
    }

    private CountingThread mThread;

    /**
     * Interrupts any earlier counter, so only one thread reports durations at a time.
     */
    private void startCounting() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

        mThread = new CountingThread();
        mThread.start();
    }

    private class CountingThread extends Thread {
        @Override
        public void run() {
            String dump = null;
            // Polls once a second, telling the listener the seconds since the answer, until
            // mSipCall is cleared; an interrupt (a newer call's counter starting) ends the thread
            // without a report.
            while (true) {
                if (mSipCall == null) {
                    break;
                }
                try {
                    // Keeps the dump from the last successful pass; after the loop ends, that dump
                    // is parsed into the quality report.
                    dump = mSipCall.dump(true, "");
                    // Whole seconds since the answer; for example, 65,400 ms gives 65.
                    mSipCallListener.onCallShowDuring((int) ((System.currentTimeMillis() - lastCallTime) / 1000));
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A quality report goes out only if at least one dump was taken and a listener and
            // quality object exist.
            if (!TextUtils.isEmpty(dump) && mSipCallListener != null && mCallQuality != null) {
                mCallQuality.parseDump(dump);

                mSipCallListener.onCallQuality(
                        mCallQuality.callid,
                        mCallQuality.audioType,
                        mCallQuality.callDuration,
                        mCallQuality.response_delay,
                        mCallQuality.conn_delay,
                        mCallQuality.rxPktAll,
                        mCallQuality.rxPktLoss,
                        mCallQuality.rxJitterAvg,
                        mCallQuality.txPktAll,
                        mCallQuality.txPktLoss
                );

                Log.d("LogWriter", "CountingThread end. dump:" + dump);
            }
        }
    }

////////////////////////////////////////////////////////////
    //// call control -- call in

    /**
     * Notification of an incoming call.
     *
     * @param call  The call instance.
     * @param prm   Incoming call parameters.
     */
    public void onIncomingCall(SipCall call, OnIncomingCallParam prm) {
        // While a call is tracked, a second incoming call is deleted at once and never reported to
        // the listener.
        if (mSipCall != null) {
            // reject this incoming call
            call.delete();
            return;
        }

        CallOpParam callParam = new CallOpParam();
        // Only 180 Ringing is sent here; answerCall later sends 200 OK.
        callParam.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
        String callId;
        try {
            call.answer(callParam);
            // If answer or getInfo throws, initCall is skipped, so the call is never tracked and
            // later events for it are ignored.
            callId = call.getInfo().getCallIdString();
        } catch (Exception e) {
            return;
        }

        initCall(call, true);

        // An X-CallId header in the raw INVITE overrides pjsip's Call-ID for the listener.
        String xCallID = parseXCallId(prm.getRdata().getWholeMsg());
        if (!TextUtils.isEmpty(xCallID)) {
            callId = xCallID;
        }

        if (mSipCallListener != null) {
            mSipCallListener.onCallIncoming(callId, true);
        }
    }

    /**
     * Starts tracking a call and resets the per-call state. lastActionTime marks the start for the
     * ack delay.
     */
    private void initCall(SipCall call, boolean incoming) {
        mIncoming = incoming;
        mSipCall = call;
        mCallQuality = new SipCallQuality(mSipCall);
        mCallAnswered = false;
        lastCallTime = 0L;
        lastRingTime = 0L;

        lastActionTime = System.currentTimeMillis();
    }

    public static boolean sipAccountModified(SipAccount account) {
        try {
            String acctId = account.getInfo().getUri();
            String username = getUserFromUri(acctId);
            SipAccountInfo info = account.getSipAccountInfo();
            if (username != null && !username.equals(info.getUsername())) {
                return true;
            }
            String phone = getPhoneFromUri(acctId);
            if (!TextUtils.isEmpty(phone) && !phone.equals(info.getDisplayName())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets the retry counter, creates account info from attach if none exists, then registers
     * with retry=false.
     */
    public void registerSip(boolean attach) {
        if (mTestSipAccount != null) {
            SipAccountInfo info = mTestSipAccount.getSipAccountInfo();
            if (info != null) {
                info.resetRetry();
            }
        }
        SipAccount sipAccount = mTestSipAccount;
        if (sipAccount.getSipAccountInfo() == null) {
            sipAccount.setSipAccountInfo(new SipAccountInfo(!attach));
        }
        registerSipAccount(sipAccount, false);
    }

    /**
     * Unregisters only a valid account, then drops its info. Until registerSip is called again,
     * callOut and sendCallIM return early, and the next registerSip builds fresh info.
     */
    public void logoutTestServer() {
        SipAccount sipAccount = mTestSipAccount;
        if (sipAccount != null && sipAccount.getSipAccountInfo() != null) {
            if (sipAccount.isValid()) {
                try {
                    sipAccount.setRegistration(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sipAccount.setSipAccountInfo(null);
        }
    }

    /**
     * Rebuilds and applies a full AccountConfig when the account is new, changed or being retried;
     * otherwise it only renews the registration on the existing account.
     */
    private void registerSipAccount(SipAccount sipAccount, boolean retry) {
        SipAccountInfo sipAccountInfo = sipAccount.getSipAccountInfo();
        AccountInfo accountInfo = null;
        try {
            accountInfo = sipAccount.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An account whose getInfo throws is treated as new.
        boolean newAccount = accountInfo == null;
        boolean changed = false;
        if (!newAccount) {
            changed = sipAccountModified(sipAccount);
        }

        if (newAccount || changed || retry) {
            StringBuilder sipProxyUrl = new StringBuilder();
            int port = sipAccountInfo.getPort();
            String user = sipAccountInfo.getUsername();
            String pwd = sipAccountInfo.getPwd();
            String domain = sipAccountInfo.getDomain();
            // Falls back to the domain when no IP is set; the same choice is used in callOut and
            // sendCallIM.
            String ip = sipAccountInfo.getIp() == null ? domain : sipAccountInfo.getIp();
            sipProxyUrl.append("sip:").append(ip).append(":").append(port)
                    .append(";transport=" + sipAccountInfo.getTransport());

            AccountConfig cfg = new AccountConfig();
            if (TextUtils.isEmpty(sipAccountInfo.getDisplayName())) {
                // The ID becomes "sip:user@ip", or "Name <sip:user@ip>" when a display name is
                // set. sipAccountModified parses this form back.
                cfg.setIdUri("sip:" + user + "@" + ip);
            } else {
                cfg.setIdUri(sipAccountInfo.getDisplayName() + " <sip:" + user + "@" + ip + ">");
            }

            cfg.getRegConfig().setRegistrarUri("sip:" + ip + ":" + port);

            if (mTestSipAccount.equals(sipAccount)) {
                // 100 × 60 = 6000 seconds of registration timeout, for the test account only.
                cfg.getRegConfig().setTimeoutSec(100 * 60L);
            }

            // Digest credentials for any realm ("*"), with the password given as plain data (type
            // 0).
            AuthCredInfo authCredInfo = new AuthCredInfo("digest", "*", user, 0, pwd);
            cfg.getSipConfig().getAuthCreds().add(authCredInfo);

            cfg.getSipConfig().getProxies().add(sipProxyUrl.toString());

            // Disable Via rewrite for this domain
            if ("sip-provider.example".equals(domain)) {
                // Via rewrite is turned off only for the one domain named above.
                cfg.getNatConfig().setViaRewriteUse(pjsua2JNI.PJ_FALSE_get());
            }

            try {
                // The test account is created when new or changed, and modified when only
                // retrying. Other accounts are created with the second argument true in both the
                // new and changed cases.
                if (mTestSipAccount.equals(sipAccount)) {
                    if (newAccount || changed) {
                        sipAccount.create(cfg);
                    } else if (retry) {
                        sipAccount.modify(cfg);
                    }

                } else {
                    if (newAccount) {
                        sipAccount.create(cfg, true);
                    } else if (changed) {
                        sipAccount.create(cfg, true);
                    }
                }

            } catch (Exception e) {
                // A create or modify failure is reported to the listener as a registration failure
                // with the exception message.
                if (mSipRegisterListener != null) {
                    mSipRegisterListener.onRegisterFailed(e.getMessage());
                }
            }


        } else {
            // The config is unchanged, so only re-registration is requested, and only on a valid
            // account.
            if (sipAccount.isValid()) {
                try {
                    sipAccount.setRegistration(true);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sends 200 OK on the tracked call, completing an incoming call left ringing by
     * onIncomingCall.
     */
    public void answerCall() {
        CallOpParam callParam = new CallOpParam();
        callParam.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        try {
            mSipCall.answer(callParam);
        } catch (Exception e) {
        }
    }

    /**
     * Hangs up with DECLINE, which notifyCallState never reports as missed for incoming calls.
     */
    public void rejectCall() {
        if (mSipCall == null) {
            return;
        }
        CallOpParam callParam = new CallOpParam();
        callParam.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        try {
            mSipCall.hangup(callParam);
        } catch (Exception e) {
        }
    }

    /**
     * Any earlier tracked call is deleted first. The new call is tracked only after makeCall
     * succeeds; on failure the listener gets code 0.
     */
    public void callOut(String phoneNumber, final Context ctx) {
        mCallOutNumber = phoneNumber;

        // drop any previous call
        if (mSipCall != null) {
            mSipCall.delete();
            mSipCall = null;
        }

        SipAccount sipAccount = mTestSipAccount;
        SipAccountInfo sipAccountInfo = sipAccount.getSipAccountInfo();
        if (sipAccountInfo == null) {
            return;
        }

        SipCall call = new SipCall(sipAccount, -1);
        CallOpParam callParam = new CallOpParam(true);

        String ip = sipAccountInfo.getIp() == null ? sipAccountInfo.getDomain() : sipAccountInfo.getIp();
        String dstUri = "sip:" + phoneNumber + "@" + ip;
        try {
            call.makeCall(dstUri, callParam);
        } catch (Exception e) {
            call.delete();
            mSipCallListener.onCallOutFailed(0);
            return;
        }
        initCall(call, false);
    }

    public boolean sendDTMF(String dtmf) {
        if (mSipCall == null) {
            return false;
        }
        try {
            mSipCall.dialDtmf(dtmf);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sends a text/plain instant message to number@ip through a fresh call object. That object is
     * never stored in mSipCall and never deleted here.
     */
    private void sendCallIM(String number, String text) {
        SipAccount sipAccount = mTestSipAccount;
        SipAccountInfo sipAccountInfo = sipAccount.getSipAccountInfo();
        if (sipAccountInfo == null) {
            return;
        }

        SipCall call = new SipCall(sipAccount, -1);
        CallOpParam callParam = new CallOpParam(true);
        SendInstantMessageParam imParam = new SendInstantMessageParam();
        SipTxOption tx = imParam.getTxOption();

        String ip = sipAccountInfo.getIp() == null ? sipAccountInfo.getDomain() : sipAccountInfo.getIp();
        String dstUri = "sip:" + number + "@" + ip;
        tx.setTargetUri(dstUri);
        imParam.setTxOption(tx);
        imParam.setContent(text);
        imParam.setContentType("text/plain");

        try {
            call.sendInstantMessage(imParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records microphone and remote audio mixed into one file. It returns false when no call is
     * tracked or a recording is already running. On any failure, everything set up so far is torn
     * down.
     */
    public boolean startAudioRecorder(String fileName) {
        if (mSipCall == null) {
            return false;
        }
        try {
            if (mCaptureMedia == null) {
                mCaptureMedia = ep.audDevManager().getCaptureDevMedia();
                mRemoteMedia = mSipCall.getActiveAudioMedia();

                mMediaRecorder = new AudioMediaRecorder();
                mMediaRecorder.createRecorder(fileName);

                if (mCaptureMedia != null) {
                    mCaptureMedia.startTransmit(mMediaRecorder);
                }

                if (mRemoteMedia != null) {
                    mRemoteMedia.startTransmit(mMediaRecorder);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopAudioRecorder();
        }
        return false;
    }

    /**
     * Stops each stream feeding the recorder, then deletes the recorder. Each part is skipped when
     * absent, so calling it while not recording does nothing.
     */
    public void stopAudioRecorder() {
        if (mCaptureMedia != null) {
            if (mMediaRecorder != null) {
                try {
                    mCaptureMedia.stopTransmit(mMediaRecorder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCaptureMedia = null;
        }

        if (mRemoteMedia != null) {
            try {
                mRemoteMedia.stopTransmit(mMediaRecorder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRemoteMedia = null;
        }

        if (mMediaRecorder != null) {
            mMediaRecorder.delete();
            mMediaRecorder = null;
        }
    }

    /**
     * Returns the display name or user part of the remote URI, or null when there is no call or no
     * info.
     */
    public String getRemoteAddress() {
        if (mSipCall == null) {
            return null;
        }
        CallInfo callInfo = null;
        try {
            callInfo = mSipCall.getInfo();
        } catch (Exception e) {
        }

        if (callInfo == null) {
            return null;
        }
        return getUserFromUri(callInfo.getRemoteUri());
    }

    public void logout() {
    }

    public void unregisterSip() {

    }

    public boolean isRegistered() {
        return false;
    }

    /**
     * The answer time in ms; initCall sets it to 0 and it stays 0 until the call is confirmed.
     */
    public long getBaseTime() {
        return lastCallTime;
    }

    public boolean isCallAnswered() {
        return mCallAnswered;
    }

    /**
     * Returns the pjsip invite-state value, with NULL when no call is tracked or getInfo throws.
     */
    public int getCallState() {
        if (mSipCall == null) {
            return pjsip_inv_state.PJSIP_INV_STATE_NULL.swigValue();
        }
        CallInfo info;
        try {
            info = mSipCall.getInfo();
        } catch (Exception e) {
            return pjsip_inv_state.PJSIP_INV_STATE_NULL.swigValue();
        }
        return info.getState().swigValue();
    }

    /**
     * The average RTT from the quality data, or 0 when no call has been set up.
     */
    public float getSignal() {
        return mCallQuality == null ? 0.0f : mCallQuality.rttAvg;
    }

    public boolean isMute() {
        if (mSipCall == null) {
            return false;
        }
        return mSipCall.isMute();
    }

    public void mute(boolean mute) {
        if (mSipCall == null) {
            return;
        }
        mSipCall.mute(mute);
    }

    /**
     * Scales the playback level by volume/16; for example, 16 gives 1.0 and 8 gives 0.5.
     */
    public void adjustVolume(int volume) {
        try {
            ep.audDevManager().getPlaybackDevMedia().adjustRxLevel(volume / 16.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    ////Pattern
    private static final Pattern displayNameAndRemoteUriPattern = Pattern.compile("^\"([^\"]+).*?sip:(.*?)>$");
    /**
     * Matches "...sip:user@host" with no quoted display name in front; group 1 is the user part.
     */
    private static final Pattern remoteUriPattern = Pattern.compile("^.*?sip:(.*?)@(.*?)$");
    private static final Pattern sDisplayPhone = Pattern.compile("^(\\d+)");
    /**
     * Captures an X-CallId value starting with "c-" up to the end of its line, because "." does
     * not match line terminators.
     */
    private static final Pattern sX_CALLID = Pattern.compile("X-CallId: (c-.+)");

    /**
     * "\"Bob\" <sip:200@h>" gives "Bob" through the first pattern, "sip:200@h" gives "200" through
     * the second, and empty or unmatched input gives "Unknown".
     */
    private static String getUserFromUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return UNKNOWN;
        }
        Matcher matcher = displayNameAndRemoteUriPattern.matcher(uri);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        matcher = remoteUriPattern.matcher(uri);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return UNKNOWN;
    }

    /**
     * Returns the leading digits of the URI, such as "123" from "123 <sip:alice@h>", or "" when it
     * does not start with a digit.
     */
    private static String getPhoneFromUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        Matcher matcher = sDisplayPhone.matcher(uri);
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(1);
    }

    /**
     * Searches the whole raw message. For example, a line "X-CallId: c-42" gives "c-42", and input
     * with no such header gives "".
     */
    private static String parseXCallId(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        Matcher matcher = sX_CALLID.matcher(data);
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(1);
    }
}
