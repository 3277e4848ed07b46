/*
 * Names, by product id, one requested product missing from a query's answer.
 */
package billing;

/** A requested product the store did not return. */
public final class UnfetchedProduct {
    public final String productId;

    public UnfetchedProduct(String productId) {
        this.productId = productId;
    }
}
