// Stand-in for pjsua2's pjsua2JNI (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class pjsua2JNI {
    /**
     * Fixed 0 with no native call; pjlib's PJ_FALSE is also 0.
     */
    public static int PJ_FALSE_get() {
        return 0;
    }
}
