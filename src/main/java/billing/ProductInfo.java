package billing;

import java.util.List;
import java.util.Objects;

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
    public final PriceInfo price;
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ProductInfo)) return false;
        ProductInfo other = (ProductInfo) obj;
        return Objects.equals(description, other.description) && Objects.equals(name, other.name)
                && Objects.equals(productId, other.productId) && type == other.type && Objects.equals(title, other.title)
                && Objects.equals(price, other.price) && Objects.equals(oneTimeOffers, other.oneTimeOffers)
                && Objects.equals(subscriptionOffers, other.subscriptionOffers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(description, name, productId, type, title, price, oneTimeOffers, subscriptionOffers);
    }

    @Override
    public String toString() {
        return "ProductInfo(description=" + description + ", name=" + name + ", productId=" + productId + ", type=" + type
                + ", title=" + title + ", price=" + price + ", oneTimeOffers=" + oneTimeOffers
                + ", subscriptionOffers=" + subscriptionOffers + ")";
    }
}
