// Stand-in for pjsua2's pjmedia_type (the native pjsip library is not served).
package org.pjsip.pjsua2;

public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO
}
