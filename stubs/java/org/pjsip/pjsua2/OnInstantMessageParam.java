// Stand-in for pjsua2's OnInstantMessageParam (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class OnInstantMessageParam {
}
