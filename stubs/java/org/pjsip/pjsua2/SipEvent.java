// Stand-in for pjsua2's SipEvent (the native pjsip library is not served): the transaction event
// that changed a call's state, carrying the last message of that transaction.
package org.pjsip.pjsua2;

public class SipEvent {
    private final SipEventBody body;

    SipEvent(String wholeMsg) {
        body = new SipEventBody(new TsxStateEvent(new SipTransaction(new SipTxData(wholeMsg))));
    }

    /**
     * This is always TSX_STATE here; pjsua2 reports the kind of event that occurred.
     */
    public pjsip_event_id_e getType() {
        return pjsip_event_id_e.PJSIP_EVENT_TSX_STATE;
    }

    public SipEventBody getBody() {
        return body;
    }
}
