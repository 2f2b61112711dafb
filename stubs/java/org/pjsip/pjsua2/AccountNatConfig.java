// Stand-in for pjsua2's AccountNatConfig (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private int viaRewriteUse = 1;

    public void setViaRewriteUse(int viaRewriteUse) {
        this.viaRewriteUse = viaRewriteUse;
    }
}
