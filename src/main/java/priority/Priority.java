/*
 * The ordinal is what gets stored, so HIGHEST is kept as 2 and reordering would misread existing
 * rows.
 */
package priority;

/**
 * Delivery priority of an event. Stored in the events table by ordinal, so new values go at the
 * end.
 */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
