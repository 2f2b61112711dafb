// Stand-in for pjsua2's OnRegStartedParam (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class OnRegStartedParam {
}
