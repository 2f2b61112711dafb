// Stand-in for pjsua2's CallInfo (the native pjsip library is not served): a snapshot of a call.
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final String callIdString;
    private final pjsip_status_code lastStatusCode;
    private final String remoteUri;
    private final String localUri;
    private final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(pjsip_inv_state state, String callIdString, pjsip_status_code lastStatusCode, String remoteUri, String localUri) {
        this.state = state;
        this.callIdString = callIdString;
        this.lastStatusCode = lastStatusCode;
        this.remoteUri = remoteUri;
        this.localUri = localUri;
        // Unlike pjsua2, which lists the call's negotiated media, this stub gives one active audio
        // entry only for a confirmed call.
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
        }
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getLocalUri() {
        return localUri;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
