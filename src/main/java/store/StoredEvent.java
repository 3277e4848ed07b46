/*
 * Pairs an event read back from the store with its events row id and the context it was matched
 * under.
 */
package store;

import transport.EventPayload;
import transport.TransportContext;

/** An event read back from the store, with its row id and the context it was stored under. */
public final class StoredEvent {
    /**
     * The row's _id in events, which identifies this stored event.
     */
    public final long id;
    public final TransportContext context;
    public final EventPayload event;

    public StoredEvent(long id, TransportContext context, EventPayload event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
