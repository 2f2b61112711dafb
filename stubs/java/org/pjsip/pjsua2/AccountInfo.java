// Stand-in for pjsua2's AccountInfo (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class AccountInfo {
    private final String uri;

    AccountInfo(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
