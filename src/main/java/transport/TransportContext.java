/*
 * Holds three fields that the constructor sets once and never reassigns; builder() returns a new
 * ContextBuilder on every call rather than a TransportContext.
 */
package transport;

import builder.ContextBuilder;
import priority.Priority;

/**
 * Where and how an event is sent: the backend's name, the priority and optional extras bytes.
 * Stored events are grouped by all three.
 */
public final class TransportContext {
    public final String backendName;
    public final Priority priority;
    /**
     * The array is kept as passed in, not copied.
     */
    public final byte[] extras;

    public TransportContext(String backendName, Priority priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    public static ContextBuilder builder() {
        return new ContextBuilder();
    }
}
