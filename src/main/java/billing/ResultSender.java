/*
 * Hands a query result over by storing it in the config; a later send replaces it.
 */
package billing;

/** Delivers a product query result to the config that asked for it. */
public final class ResultSender {
    public static void send(ProductQueryResult result, BillingConfig config) {
        config.lastResult = result;
    }
}
