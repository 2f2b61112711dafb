// Stand-in for pjsua2's pjsua_call_media_status (the native pjsip library is not served).
package org.pjsip.pjsua2;

/**
 * Only two statuses; pjsua also has NONE, LOCAL_HOLD and ERROR.
 */
public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_ACTIVE,
    PJSUA_CALL_MEDIA_REMOTE_HOLD
}
