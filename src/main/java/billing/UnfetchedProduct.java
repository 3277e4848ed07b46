package billing;

import java.util.Objects;

/** A requested product the store did not return. */
public final class UnfetchedProduct {
    public final String productId;

    public UnfetchedProduct(String productId) {
        this.productId = productId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UnfetchedProduct && Objects.equals(productId, ((UnfetchedProduct) obj).productId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productId);
    }

    @Override
    public String toString() {
        return "UnfetchedProduct(productId=" + productId + ")";
    }
}
