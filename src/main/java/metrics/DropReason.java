/*
 * Reasons counted in the store's log_event_dropped table.
 */
package metrics;

/**
 * Why events were dropped instead of sent. Stored in log_event_dropped by ordinal, so new values
 * go at the end.
 */
public enum DropReason {
    INVALID_PAYLOD
}
