/*
 * Collects a TransportContext's fields and builds it; only backendName has a setter here.
 */
package builder;

import priority.Priority;
import transport.TransportContext;

/** Builds a TransportContext. Extras may stay null. */
public final class ContextBuilder {
    public String backendName;
    public Priority priority;
    public byte[] extras;

    public ContextBuilder setBackendName(String backendName) {
        this.backendName = backendName;
        return this;
    }

    /**
     * Fields are passed on unchecked; EventStore calls priority.ordinal(), so a context meant for
     * it needs priority set.
     */
    public TransportContext build() {
        return new TransportContext(backendName, priority, extras);
    }
}
