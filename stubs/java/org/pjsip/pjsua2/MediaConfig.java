// Stand-in for pjsua2's MediaConfig (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class MediaConfig {
    private boolean noVad;

    public void setNoVad(boolean noVad) {
        this.noVad = noVad;
    }
}
