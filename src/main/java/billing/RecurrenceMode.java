/*
 * The value held by PricingPhase.recurrence.
 */
package billing;

/** How a pricing phase repeats. */
public enum RecurrenceMode {
    INFINITE_RECURRING,
    FINITE_RECURRING,
    NON_RECURRING
}
