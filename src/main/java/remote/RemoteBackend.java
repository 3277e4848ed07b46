/*
 * A backend for one HTTP endpoint that marks events with that endpoint through decorate.
 */
package remote;

import backends.Backend;
import transport.EventPayload;

/** A backend that sends events to an HTTP endpoint. Events it accepts are tagged with that endpoint. */
public final class RemoteBackend implements Backend {
    /** Metadata name under which decorate() records the endpoint. */
    public static final String ENDPOINT_KEY = "endpoint";

    public final String endpoint;

    public RemoteBackend(String endpoint) {
        this.endpoint = endpoint;
    }

    /** Returns a copy of the event whose metadata also names this backend's endpoint. */
    public EventPayload decorate(EventPayload event) {
        // The original event stays unchanged because toBuilder copies its metadata; an existing
        // "endpoint" entry is replaced.
        return event.toBuilder().addMetadata(ENDPOINT_KEY, endpoint).build();
    }
}
