// Stand-in for pjsua2's SipTxData (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class SipTxData {
    private final String wholeMsg;

    SipTxData(String wholeMsg) {
        this.wholeMsg = wholeMsg;
    }

    public String getWholeMsg() {
        return wholeMsg;
    }
}
