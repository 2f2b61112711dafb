// Stand-in for pjsua2's SipTxOption (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class SipTxOption {
    String targetUri = "";

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }
}
