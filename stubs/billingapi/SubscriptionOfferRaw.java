package billingapi;

import java.util.ArrayList;

import installments.InstallmentPlan;
import phases.PhaseList;

/** Stand-in for the store's billing library data: one subscription offer. offerId and installmentPlan may be null. */
public final class SubscriptionOfferRaw {
    public final String basePlanId;
    public final String offerId;
    public final String offerToken;
    public final ArrayList<String> offerTags;
    public final PhaseList pricingPhases;
    public final InstallmentPlan installmentPlan;

    public SubscriptionOfferRaw(String basePlanId, String offerId, String offerToken, ArrayList<String> offerTags, PhaseList pricingPhases, InstallmentPlan installmentPlan) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerToken = offerToken;
        this.offerTags = offerTags;
        this.pricingPhases = pricingPhases;
        this.installmentPlan = installmentPlan;
    }
}
