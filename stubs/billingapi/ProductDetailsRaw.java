package billingapi;

import java.util.ArrayList;

/**
 * Stand-in for the store's billing library data: one product's details as the store returns them.
 * Either offer list may be null.
 */
public final class ProductDetailsRaw {
    public final String productId;
    public final String description;
    public final String name;
    public final String productType;
    public final String title;
    public final ArrayList<OneTimeOfferRaw> oneTimeOffers;
    public final ArrayList<SubscriptionOfferRaw> subscriptionOffers;

    public ProductDetailsRaw(String productId, String description, String name, String productType, String title, ArrayList<OneTimeOfferRaw> oneTimeOffers, ArrayList<SubscriptionOfferRaw> subscriptionOffers) {
        this.productId = productId;
        this.description = description;
        this.name = name;
        this.productType = productType;
        this.title = title;
        this.oneTimeOffers = oneTimeOffers;
        this.subscriptionOffers = subscriptionOffers;
    }

    /** The first one-time offer, or null when there is no list or it is empty. */
    public OneTimeOfferRaw oneTimeOffer() {
        if (oneTimeOffers == null || oneTimeOffers.isEmpty()) return null;
        return oneTimeOffers.get(0);
    }
}
