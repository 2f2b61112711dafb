// Stand-in for pjsua2's TsxStateEvent (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class TsxStateEvent {
    private final SipTransaction tsx;

    TsxStateEvent(SipTransaction tsx) {
        this.tsx = tsx;
    }

    public SipTransaction getTsx() {
        return tsx;
    }
}
