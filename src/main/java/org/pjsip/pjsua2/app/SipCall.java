/*
 * Represents one pjsua2 call and reacts to its callbacks. Every state change is reported to
 * PjSipManager, a disconnected call is deleted, and the moment of confirmation is kept as the base
 * time. When an audio stream becomes active or is put on remote hold, the shared endpoint in
 * PjSipManager.ep wires the sound device's capture into the call and the call's audio to playback.
 * answerCall, hangupCall and mute act on the call and drop any exception from the library, so
 * callers receive no error signal. localMute holds the last mute state applied, so a request
 * repeating it does nothing.
 */
package org.pjsip.pjsua2.app;

import android.text.TextUtils;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaEventParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallMediaTransportStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class SipCall extends Call {
    private static final String TAG = "SipCall";
    /**
     * Wall-clock milliseconds at which the call reached CONFIRMED; it stays 0 for a call that is
     * never confirmed.
     */
    private long baseTime = 0;
    private int callId;
    /**
     * False at start; it is set only after a capture transmit change has not thrown.
     */
    private boolean localMute;
    private SipAccount account;

    public SipCall(SipAccount acc, int call_id) {
        super(acc, call_id);
        account = acc;
        callId = call_id;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        TextUtils.isEmpty(prm.getE().getBody().getTsxState().getTsx().getLastTx().getWholeMsg());
        TextUtils.isEmpty(prm.getE().getType().toString());
        // The manager is notified before a disconnected call is deleted below.
        PjSipManager.getInstance().notifyCallState(this);

        try {
            pjsip_inv_state invState = getInfo().getState();
            // Only DISCONNECTED deletes the call; if getInfo throws, the call is neither deleted
            // nor timed.
            if (invState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                delete();
            } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                // Each CONFIRMED callback overwrites the base time.
                baseTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            return;
        }
        CallMediaInfoVector cmiv = ci.getMedia();

        // Each audio stream that is active or on remote hold is wired both ways; other media types
        // and statuses are left alone.
        for (int mi = 0; mi < cmiv.size(); mi++) {
            CallMediaInfo cmi = cmiv.get(mi);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() ==
                            pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() ==
                                    pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                // unfortunately, on Java too, the returned Media cannot be
                // downcasted to AudioMedia
                Media m = getMedia(mi);
                AudioMedia audioMedia = AudioMedia.typecastFromMedia(m);

                // connect ports
                try {
                    // Capture is connected to the call first and the call to playback second; if
                    // the first throws, the second is skipped for that stream and the loop moves
                    // on.
                    PjSipManager.ep.audDevManager().getCaptureDevMedia().startTransmit(audioMedia);
                    audioMedia.startTransmit(PjSipManager.ep.audDevManager().getPlaybackDevMedia());
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    @Override
    public void onCallMediaEvent(OnCallMediaEventParam prm) {
        super.onCallMediaEvent(prm);
    }

    @Override
    public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
    }

    public long getBaseTime() {
        return baseTime;
    }

    public SipAccount getAccount() {
        return account;
    }

    /**
     * Any failure to read call info is reported as DISCONNECTED, so callers treat an unreadable
     * call as ended.
     */
    public pjsip_inv_state getCurrentState() {
        try {
            CallInfo ci = getInfo();
            return ci.getState();
        } catch (Exception e) {
            return pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        }
    }

    public void answerCall() {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        try {
            answer(prm);
        } catch (Exception e) {
        }
    }

    public void hangupCall() {
        CallOpParam prm = new CallOpParam();
        // Ends the call with 603 through hangup(), whether it is ringing, outgoing or established.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        try {
            hangup(prm);
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "callId: " + callId;
    }

    /**
     * Returns the first audio stream that is strictly ACTIVE (remote-hold streams are skipped,
     * unlike in onCallMediaState), or null when the info can't be read or no such stream exists.
     */
    public AudioMedia getActiveAudioMedia() {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            return null;
        }

        for (int mi = 0; mi < ci.getMedia().size(); mi++) {
            Media m = getMedia(mi);
            CallMediaInfo cmi = ci.getMedia().get(mi);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && m != null && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                return AudioMedia.typecastFromMedia(m);
            }
        }
        return null;
    }

    public boolean isMute() {
        return localMute;
    }

    public void mute(boolean mute) {
        // Returns early when the request matches the current state, so calling mute(true) twice
        // stops transmission only once.
        if (localMute && mute || !localMute && !mute) {
            return;
        }

        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            return;
        }

        // Every active audio stream is changed, and localMute follows the last change that did not
        // throw.
        for (int mi = 0; mi < ci.getMedia().size(); mi++) {
            Media m = getMedia(mi);
            CallMediaInfo cmi = ci.getMedia().get(mi);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && m != null && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                AudioMedia audioMedia = AudioMedia.typecastFromMedia(m);
                AudDevManager audManager;
                try {
                    audManager = PjSipManager.ep.audDevManager();
                    if (mute) {
                        // Muting only stops capture reaching the call; incoming audio keeps
                        // playing.
                        audManager.getCaptureDevMedia().stopTransmit(audioMedia);
                        localMute = true;
                    } else {
                        audManager.getCaptureDevMedia().startTransmit(audioMedia);
                        localMute = false;
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
