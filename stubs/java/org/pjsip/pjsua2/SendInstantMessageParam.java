// Stand-in for pjsua2's SendInstantMessageParam (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class SendInstantMessageParam {
    private SipTxOption txOption = new SipTxOption();
    String content = "";
    String contentType = "";

    public SipTxOption getTxOption() {
        return txOption;
    }

    public void setTxOption(SipTxOption txOption) {
        this.txOption = txOption;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
