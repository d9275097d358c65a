/*
 * Immutable pairing of a progress step type with a byte count.
 */
package com.yy.yycloud.bs2.event;

/**
 * One step of a transfer, with the bytes completed so far.
 */
public class ProgressEvent {
    /**
     * Both fields are final, so a listener can keep an event without it changing.
     */
    private final ProgressEventType eventType;
    private final long bytes;

    public ProgressEvent(ProgressEventType eventType, long bytes) {
        this.eventType = eventType;
        this.bytes = bytes;
    }

    public ProgressEventType getEventType() { return eventType; }

    public long getBytes() { return bytes; }
}
