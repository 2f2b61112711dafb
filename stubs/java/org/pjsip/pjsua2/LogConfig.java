// Stand-in for pjsua2's LogConfig (the native pjsip library is not served).
package org.pjsip.pjsua2;

public class LogConfig {
    /**
     * Never read in this stub, which passes every log line on, while pjsip drops lines above this
     * level.
     */
    private long level;
    private long consoleLevel;
    LogWriter writer;
    private long decor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue() | pj_log_decoration.PJ_LOG_HAS_CR.swigValue();

    public void setLevel(long level) {
        this.level = level;
    }

    public void setConsoleLevel(long consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }
}
