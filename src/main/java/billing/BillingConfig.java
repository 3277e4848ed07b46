/*
 * Holds the latest product query result handed over by ResultSender.
 */
package billing;

/** Receives the result of a product details query; lastResult holds the latest one delivered, or null. */
public final class BillingConfig {
    public volatile ProductQueryResult lastResult;
}
