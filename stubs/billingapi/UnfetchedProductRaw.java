package billingapi;

/** Stand-in for the store's billing library data: a requested product the store could not return. */
public final class UnfetchedProductRaw {
    public final String productId;

    public UnfetchedProductRaw(String productId) {
        this.productId = productId;
    }
}
