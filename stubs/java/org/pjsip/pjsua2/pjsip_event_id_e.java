// Stand-in for pjsua2's pjsip_event_id_e (the native pjsip library is not served).
package org.pjsip.pjsua2;

public enum pjsip_event_id_e {
    PJSIP_EVENT_TSX_STATE
}
