/*
 * Immutable view of one product from a details query, combining the common fields with one-time
 * and subscription pricing.
 */
package billing;

import java.util.List;

/**
 * A product as the app sees it. price is null without a one-time offer; either offer list is null
 * when the store gave none.
 */
public final class ProductInfo {
    public final String description;
    public final String name;
    public final String productId;
    public final ProductType type;
    public final String title;
    /**
     * Null for products without a one-time offer, so check it before reading priceMicros.
     */
    public final PriceInfo price;
    /**
     * A null list means none was given, which is not the same as an empty list; check both offer
     * lists for null before iterating.
     */
    public final List<PriceInfo> oneTimeOffers;
    public final List<SubscriptionOffer> subscriptionOffers;

    public ProductInfo(String description, String name, String productId, ProductType type, String title, PriceInfo price, List<PriceInfo> oneTimeOffers, List<SubscriptionOffer> subscriptionOffers) {
        this.description = description;
        this.name = name;
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.oneTimeOffers = oneTimeOffers;
        this.subscriptionOffers = subscriptionOffers;
    }
}
