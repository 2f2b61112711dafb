// Stand-in for pjsua2's SipTransaction (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class SipTransaction {
    private final SipTxData lastTx;

    SipTransaction(SipTxData lastTx) {
        this.lastTx = lastTx;
    }

    public SipTxData getLastTx() {
        return lastTx;
    }
}
