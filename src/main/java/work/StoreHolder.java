/*
 * Bundles an EventStore with an EventSink in two public final fields so both can be passed around
 * as one object.
 */
package work;

import store.EventSink;
import store.EventStore;

/** Holds the event store and the sink that drop counts are written to. */
public final class StoreHolder {
    public final EventStore store;
    public final EventSink sink;

    public StoreHolder(EventStore store, EventSink sink) {
        this.store = store;
        this.sink = sink;
    }
}
