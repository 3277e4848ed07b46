/*
 * Bundles one product details query's outcome: its ResponseStatus, the ProductInfo entries
 * returned and an UnfetchedProduct for each requested id that was missing.
 */
package billing;

import java.util.List;

/** The outcome of a product details query: the status, the products returned and the ones not fetched. */
public final class ProductQueryResult {
    public final ResponseStatus status;
    public final List<ProductInfo> products;
    public final List<UnfetchedProduct> unfetched;

    public ProductQueryResult(ResponseStatus status, List<ProductInfo> products, List<UnfetchedProduct> unfetched) {
        this.status = status;
        this.products = products;
        this.unfetched = unfetched;
    }
}
