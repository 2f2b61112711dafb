// Stand-in for pjsua2's OnCallStateParam (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class OnCallStateParam {
    private final SipEvent e;

    OnCallStateParam(SipEvent e) {
        this.e = e;
    }

    public SipEvent getE() {
        return e;
    }
}
