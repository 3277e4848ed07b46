/*
 * Holds the backend registry, keyed by backend name, and the Guard through which DispatchAction
 * stores events.
 */
package scheduling;

import java.util.Map;
import java.util.logging.Logger;

import backends.Backend;
import guard.Guard;

/** Routes events to the backend registered under the context's backend name and stores them through guard. */
public final class EventDispatcher {
    public static final Logger LOGGER = Logger.getLogger(EventDispatcher.class.getName());

    public final Map<String, Backend> backends;
    /**
     * DispatchAction casts this to EventStore, so any other Guard type fails there.
     */
    public final Guard guard;

    public EventDispatcher(Map<String, Backend> backends, Guard guard) {
        this.backends = backends;
        this.guard = guard;
    }
}
