// Stand-in for pjsua2's TransportConfig (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port;

    public void setPort(long port) {
        this.port = port;
    }
}
