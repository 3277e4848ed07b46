/*
 * Holds the page size that bounds how many stored events one read returns.
 */
package store;

/** Settings for reading stored events back: pageSize is the most events one read returns. */
public final class RetryPolicy {
    public final int pageSize;

    public RetryPolicy(int pageSize) {
        this.pageSize = pageSize;
    }
}
