package backends;

/** A transport backend, registered with the EventDispatcher under its name. */
public interface Backend {
}
