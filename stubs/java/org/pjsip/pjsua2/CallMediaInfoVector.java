// Stand-in for pjsua2's CallMediaInfoVector (the native pjsip library is not served).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
