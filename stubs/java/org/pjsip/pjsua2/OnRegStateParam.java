// Stand-in for pjsua2's OnRegStateParam (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final pjsip_status_code code;
    private final int expiration;
    private final SipRxData rdata;

    OnRegStateParam(pjsip_status_code code, int expiration, SipRxData rdata) {
        this.code = code;
        this.expiration = expiration;
        this.rdata = rdata;
    }

    public SipRxData getRdata() {
        return rdata;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    /**
     * Fixed phrase per code, unlike pjsua2, which gives the received response's own reason text.
     */
    public String getReason() {
        return code.reason;
    }

    public int getExpiration() {
        return expiration;
    }
}
