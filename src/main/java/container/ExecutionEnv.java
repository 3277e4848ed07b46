/*
 * Builds EventPayloads field by field and also acts as a small registry of components keyed by
 * type. EventPayload.toBuilder creates one from an event, and build() turns it back into an event.
 * The registry is separate from these fields and never goes into the payload.
 */
package container;

import java.util.HashMap;
import java.util.Map;

import transport.EventPayload;

/**
 * Builder of an EventPayload (transport name, payload, metadata). It also serves as a component
 * container: instances registered with put(Class, Object) are returned by get(Class).
 */
public final class ExecutionEnv {
    public String transportName;
    public byte[] payload;
    public final Map<String, String> metadata = new HashMap<>();
    private final Map<Class<?>, Object> components = new HashMap<>();

    public ExecutionEnv() {
    }

    public ExecutionEnv(String transportName, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        // Entries are copied into this builder's own map, so adding metadata later leaves the
        // source map unchanged.
        this.metadata.putAll(metadata);
    }

    /** Sets one metadata entry; a later value for the same name replaces the earlier one. */
    public ExecutionEnv addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public EventPayload build() {
        return new EventPayload(transportName, payload, metadata);
    }

    /** Registers the instance returned by get(type). */
    public ExecutionEnv put(Class<?> type, Object instance) {
        components.put(type, instance);
        return this;
    }

    /** Returns the instance registered for type, or null if there is none. */
    public <T> T get(Class<T> type) {
        // type.cast throws ClassCastException if an instance of another type was put under this
        // key; a missing entry returns null.
        return type.cast(components.get(type));
    }
}
