// Stand-in for pjsua2's CallOpParam (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class CallOpParam {
    pjsip_status_code statusCode;

    public CallOpParam() {
    }

    /**
     * The flag is ignored here; in pjsua2, true fills the options with the default call settings.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }
}
