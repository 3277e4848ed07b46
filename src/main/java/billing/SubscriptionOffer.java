/*
 * Immutable subscription offer, grouped under ProductInfo.subscriptionOffers.
 */
package billing;

import java.util.List;

/** One subscription offer: its plan, offer and token, tags, pricing phases and installments (null when none). */
public final class SubscriptionOffer {
    public final String basePlanId;
    public final String offerId;
    public final String offerToken;
    public final List<String> tags;
    /**
     * Kept in the order passed in; the list is assigned directly, not copied.
     */
    public final List<PricingPhase> phases;
    /**
     * Null when the offer has no installment plan.
     */
    public final Installments installments;

    public SubscriptionOffer(String basePlanId, String offerId, String offerToken, List<String> tags, List<PricingPhase> phases, Installments installments) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerToken = offerToken;
        this.tags = tags;
        this.phases = phases;
        this.installments = installments;
    }
}
