/*
 * Stores one event when a Guard runs this action, for example EventStore.runGuarded, so the insert
 * joins that transaction.
 */
package app.nido;

import guard.GuardedAction;
import scheduling.EventDispatcher;
import store.EventStore;
import transport.EventPayload;
import transport.TransportContext;

/**
 * Stores one event under its transport context through the dispatcher's guard (the EventStore).
 * kind is kept as given by the caller; every kind stores the event.
 */
public final class DispatchAction implements GuardedAction {
    /**
     * Its guard must be an EventStore, because execute casts it and any other Guard type throws
     * ClassCastException.
     */
    public final EventDispatcher dispatcher;
    public final TransportContext context;
    public final EventPayload payload;
    public final int kind;

    public DispatchAction(EventDispatcher dispatcher, TransportContext context, EventPayload payload, int kind) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final Object execute() {
        ((EventStore) dispatcher.guard).persist(context, payload);
        // There is nothing to hand back, so runGuarded returns this null to its caller.
        return null;
    }
}
