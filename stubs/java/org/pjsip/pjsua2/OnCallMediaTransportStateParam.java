// Stand-in for pjsua2's OnCallMediaTransportStateParam (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class OnCallMediaTransportStateParam {
}
