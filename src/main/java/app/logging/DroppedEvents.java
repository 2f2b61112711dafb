/*
 * Immutable record of a number of dropped events and the reason they were dropped, built through
 * DroppedEventsBuilder.
 */
package app.logging;

import d6.NumberedEnum;

public final class DroppedEvents {
    private static final DroppedEvents DEFAULT = builder().build();
    private final long eventCount;
    private final DropReason reason;

    /**
     * Each reason carries a fixed integer code that getNumber returns, so the code, not the
     * ordinal, identifies the value.
     */
    public enum DropReason implements NumberedEnum {
        REASON_UNKNOWN(0),
        MESSAGE_TOO_OLD(1),
        CACHE_FULL(2),
        PAYLOAD_TOO_BIG(3),
        MAX_RETRIES_REACHED(4),
        INVALID_PAYLOD(5),
        SERVER_ERROR(6);
        
        private final int code;

        private DropReason(int code) {
            this.code = code;
        }

        @Override
        public int getNumber() {
            return this.code;
        }
    }

    DroppedEvents(long eventCount, DropReason dropReason) {
        this.eventCount = eventCount;
        this.reason = dropReason;
    }

    public static DroppedEventsBuilder builder() {
        return new DroppedEventsBuilder();
    }

    public long getEventCount() {
        return this.eventCount;
    }

    public DropReason getReason() {
        return this.reason;
    }

    public static final class DroppedEventsBuilder {
        private long eventCount;
        private DropReason reason;

        DroppedEventsBuilder() {
            // With no setters called, build() yields count 0 and REASON_UNKNOWN, which is also
            // what DEFAULT holds.
            this.eventCount = 0;
            this.reason = DropReason.REASON_UNKNOWN;
        }

        public DroppedEvents build() {
            return new DroppedEvents(this.eventCount, this.reason);
        }

        public DroppedEventsBuilder setEventCount(long eventCount) {
            this.eventCount = eventCount;
            return this;
        }

        /**
         * No null check is made, so a null reason passes through to the built object.
         */
        public DroppedEventsBuilder setReason(DropReason dropReason) {
            this.reason = dropReason;
            return this;
        }
    }
}
