// Stand-in for pjsua2's Endpoint (the native pjsip library is not served): the library runs its
// callbacks on its own worker thread, and so does this stand-in.
package org.pjsip.pjsua2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Endpoint {
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "pjsua");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile LogWriter writer;

    private final AudDevManager audDevManager = new AudDevManager();
    private int transports;

    public void libCreate() {
    }

    /**
     * Only the writer is kept here; pjsua2 would also filter lines by LogConfig's level.
     */
    public void libInit(EpConfig config) {
        writer = config.getLogConfig().writer;
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig config) {
        return transports++;
    }

    public void libStart() {
    }

    public void codecSetPriority(String codecId, short priority) {
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    /** Hands a line (such as a SIP message sent or received) to the application's log writer. */
    static void log(String msg) {
        LogWriter current = writer;
        if (current != null) {
            current.write(new LogEntry(msg));
        }
    }
}
