/*
 * A unit of work handed to a Guard; EventStore.runGuarded wraps it in one transaction.
 */
package guard;

/** Work that a Guard runs as one unit, e.g. inside a database transaction. */
public interface GuardedAction {
    Object execute();
}
