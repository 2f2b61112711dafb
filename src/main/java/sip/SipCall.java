/*
 * Wraps a pjsua2 call for one account, routing audio between the endpoint's sound devices and the
 * call's active audio streams. getAudioMedia and setMuted both scan the call's media list for
 * active audio with a live media object, and setMuted toggles whether the capture device feeds
 * those streams. The media-state callback wires capture and playback to each active or remotely
 * held audio stream. The call-state callback forwards each change to SipManager, records the
 * connect time and deletes the call on disconnect.
 */
package sip;

import android.text.TextUtils;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaEventParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallMediaTransportStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class SipCall extends Call {
    private int callId;

    private boolean muted;
    private SipAccount account;
    
    /**
     * Wall-clock time when the call reached the confirmed state; stays 0 until then.
     */
    private long connectedTimeMillis = 0l;

    public SipCall(SipAccount acc, int call_id) {
        super(acc, call_id);
        this.account = acc;
        callId = call_id;
    }

    /**
     * Returns the first active audio media of this call.
     *
     * @return the audio media, or null if there is none
     */
    public AudioMedia getAudioMedia() {
        AudioMedia audioMedia = null;
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            return null;
        }

        // Pairs the media info and the media object found at the same index i.
        for (int i = 0; i < ci.getMedia().size(); i++) {
            long mi = i;
            Media media = getMedia(mi);
            CallMediaInfo callMediaInfo = ci.getMedia().get(i);

            // A stream qualifies only if it is audio, active and getMedia returned an object; the
            // first such stream wins.
            if (callMediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && media != null &&
                    (callMediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)) {
                audioMedia = AudioMedia.typecastFromMedia(media);
                return audioMedia;
            }
        }

        return null;
    }

    /**
     * is muted?
     *
     * @return true if muted otherwise false
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * Set mute state
     *
     * @param muted_state
     */
    public void setMuted(boolean muted_state) {
        // Returns early when the requested state equals the current one, so repeated calls do
        // nothing.
        if ((muted && muted_state) || (!muted && !muted_state))
            return;

        AudioMedia audioMedia = null;
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception ignored) {
            // Unreadable call info leaves the mute flag unchanged.
            return;
        }

        // Every qualifying audio stream is handled, not only the first as in getAudioMedia.
        for (int i = 0; i < ci.getMedia().size(); i++) {
            long mi = i;
            Media media = getMedia(mi);
            CallMediaInfo callMediaInfo = ci.getMedia().get(i);

            if (callMediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && media != null &&
                    (callMediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)) {
                audioMedia = AudioMedia.typecastFromMedia(media);

                try {
                    AudDevManager mgr = SipManager.endpoint.audDevManager();

                    if (muted_state) {
                        //Pause Call Media to Capture Device
                        mgr.getCaptureDevMedia().stopTransmit(audioMedia);
                        // The flag changes only after the transmit call returns; if it throws,
                        // muted keeps its old value.
                        muted = true;
                    } else {
                        mgr.getCaptureDevMedia().startTransmit(audioMedia);
                        muted = false;
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    @Override
    public void onCallMediaEvent(OnCallMediaEventParam prm) {
        super.onCallMediaEvent(prm);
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
        for (int i = 0; i < cmiv.size(); i++) {
            long mi = i;
            CallMediaInfo cmi = cmiv.get(i);

            // Streams on remote hold are connected as well as active ones.
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && (
                    cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                Media m = getMedia(mi);
                AudioMedia aud_med = AudioMedia.typecastFromMedia(m);

                try {
                    // Connects both directions, capture device into the call and then call audio
                    // to the playback device; errors are ignored.
                    SipManager.endpoint.audDevManager().getCaptureDevMedia().startTransmit(aud_med);
                    aud_med.startTransmit(SipManager.endpoint.audDevManager().getPlaybackDevMedia());
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        TextUtils.isEmpty(prm.getE().getBody().getTsxState().getTsx().getLastTx().getWholeMsg());
        TextUtils.isEmpty(prm.getE().getType().toString());

        // Notify to SipManager
        SipManager.getInstance().onCallStateChanged(this);

        // Runs after SipManager has been notified, so the manager sees the call before it may be
        // deleted here.
        try {
            CallInfo ci = getInfo();
            pjsip_inv_state state = ci.getState();

            if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                // delete releases the native call object, so this instance should not be used
                // afterwards.
                delete();
            } else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                connectedTimeMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "callId: " + this.callId;
    }


}
