/*
 * An event whose fields are set once: metadata is copied when the event is built, and toBuilder
 * produces an ExecutionEnv for building a changed copy, as RemoteBackend.decorate does.
 */
package transport;

import java.util.HashMap;
import java.util.Map;

import container.ExecutionEnv;

/**
 * An event to send, independent of the backend: the transport name (its log source), the encoded
 * payload bytes and a map of metadata.
 */
public final class EventPayload {
    public final String transportName;
    public final byte[] payload;
    public final Map<String, String> metadata;

    public EventPayload(String transportName, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        // The byte array is not copied, so it is shared with the caller and with any builder.
        this.payload = payload;
        // copied so that a builder reused after build() cannot change this event
        this.metadata = new HashMap<>(metadata);
    }

    /** Returns a builder holding this event's fields, for building a changed copy. */
    public ExecutionEnv toBuilder() {
        return new ExecutionEnv(transportName, payload, metadata);
    }
}
