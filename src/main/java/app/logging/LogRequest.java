/*
 * Immutable log upload request that holds client info, events, a reason and a session id. It is
 * assembled through LogRequestBuilder and turned into bytes by encode.
 */
package app.logging;

import e4.ProtoEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogRequest {
    private static final LogRequest DEFAULT = builder().build();
    private final ClientInfo clientInfo;
    private final List events;
    private final CallFragment reason;
    private final String sessionId;

    LogRequest(ClientInfo info, List events, CallFragment reason, String sessionId) {
        this.clientInfo = info;
        this.events = events;
        this.reason = reason;
        this.sessionId = sessionId;
    }

    public static LogRequestBuilder builder() {
        return new LogRequestBuilder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public CallFragment getReason() {
        return reason;
    }

    public List getEvents() {
        return events;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * Delegates to ProtoEncoder.encode, which decides the byte layout.
     */
    public byte[] encode() {
        return ProtoEncoder.encode(this);
    }

    public static final class LogRequestBuilder {
        private ClientInfo clientInfo = null;
        private List events;
        private CallFragment reason;
        private String sessionId;

        /**
         * Defaults: an empty event list, a null reason, an empty session id and null client info.
         */
        LogRequestBuilder() {
            this.events = new ArrayList();
            this.reason = null;
            this.sessionId = "";
        }

        /**
         * Events are appended in call order, and duplicates are kept.
         */
        public LogRequestBuilder addEvent(LogEvent logEvent) {
            this.events.add(logEvent);
            return this;
        }

        public LogRequest build() {
            // The list is wrapped as an unmodifiable view over the builder's own list. Events
            // added later through the same builder also appear in requests built earlier.
            return new LogRequest(this.clientInfo, Collections.unmodifiableList(this.events), this.reason, this.sessionId);
        }

        public LogRequestBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public LogRequestBuilder setReason(CallFragment reason) {
            this.reason = reason;
            return this;
        }

        public LogRequestBuilder setClientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }
    }
}
