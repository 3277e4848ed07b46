package results;

import java.util.List;

import billingapi.ProductDetailsRaw;
import billingapi.UnfetchedProductRaw;

/** Stand-in for the store's billing library data: the products a details query returned and those it could not; either list may be null. */
public final class QueryResult {
    public final List<ProductDetailsRaw> details;
    public final List<UnfetchedProductRaw> unfetched;

    public QueryResult(List<ProductDetailsRaw> details, List<UnfetchedProductRaw> unfetched) {
        this.details = details;
        this.unfetched = unfetched;
    }
}
