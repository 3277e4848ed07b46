package builder;

import priority.Priority;
import transport.TransportContext;

/** Builds a TransportContext. Backend name and priority are required, extras may stay null. */
public final class ContextBuilder {
    public String backendName;
    public Priority priority;
    public byte[] extras;

    public ContextBuilder setBackendName(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.backendName = backendName;
        return this;
    }

    public TransportContext build() {
        if (backendName == null) {
            throw new IllegalStateException("Missing required property: backendName");
        }
        if (priority == null) {
            throw new IllegalStateException("Missing required property: priority");
        }
        return new TransportContext(backendName, priority, extras);
    }
}
