// Stand-in for pjsua2's LogWriter (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
