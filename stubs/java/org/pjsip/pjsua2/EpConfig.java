// Stand-in for pjsua2's EpConfig (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class EpConfig {
    private final LogConfig logConfig = new LogConfig();
    private final MediaConfig medConfig = new MediaConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public MediaConfig getMedConfig() {
        return medConfig;
    }
}
