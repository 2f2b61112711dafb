// Stand-in for pjsua2's pjsip_transport_type_e (the native pjsip library is not served).
package org.pjsip.pjsua2;

/**
 * Only UDP, TCP and TLS exist here; pjsip also defines other transport types, such as
 * PJSIP_TRANSPORT_UNSPECIFIED.
 */
public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP,
    PJSIP_TRANSPORT_TCP,
    PJSIP_TRANSPORT_TLS
}
