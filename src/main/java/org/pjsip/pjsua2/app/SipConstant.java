/*
 * Shared SIP constants: the plain and TLS ports chosen by SipAccountInfo.getPort, the fallback
 * domain, and two priority values.
 */
package org.pjsip.pjsua2.app;

public class SipConstant {
    public static final int SIP_PORT = 5060;
    public static final int SIP_TLS_PORT = 5061;
    public static final short MIDDLE_PRIORITY = 0xFE;
    public static final short HIGH_PRIORITY = 0xFF;
    public static final String SIP_DOMAIN_FREECALL = "sipdomain.example";
    private SipConstant() {

    }
}
