package billing;

import java.util.List;
import java.util.Objects;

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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ProductQueryResult)) return false;
        ProductQueryResult other = (ProductQueryResult) obj;
        return Objects.equals(status, other.status) && Objects.equals(products, other.products) && Objects.equals(unfetched, other.unfetched);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, products, unfetched);
    }

    @Override
    public String toString() {
        return "ProductQueryResult(status=" + status + ", products=" + products + ", unfetched=" + unfetched + ")";
    }
}
