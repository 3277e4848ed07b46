package billing;

import java.util.List;
import java.util.Objects;

/** One subscription offer: its plan, offer and token, tags, pricing phases and installments (null when none). */
public final class SubscriptionOffer {
    public final String basePlanId;
    public final String offerId;
    public final String offerToken;
    public final List<String> tags;
    public final List<PricingPhase> phases;
    public final Installments installments;

    public SubscriptionOffer(String basePlanId, String offerId, String offerToken, List<String> tags, List<PricingPhase> phases, Installments installments) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerToken = offerToken;
        this.tags = tags;
        this.phases = phases;
        this.installments = installments;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SubscriptionOffer)) return false;
        SubscriptionOffer other = (SubscriptionOffer) obj;
        return Objects.equals(basePlanId, other.basePlanId) && Objects.equals(offerId, other.offerId)
                && Objects.equals(offerToken, other.offerToken) && Objects.equals(tags, other.tags)
                && Objects.equals(phases, other.phases) && Objects.equals(installments, other.installments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(basePlanId, offerId, offerToken, tags, phases, installments);
    }

    @Override
    public String toString() {
        return "SubscriptionOffer(basePlanId=" + basePlanId + ", offerId=" + offerId + ", offerToken=" + offerToken
                + ", tags=" + tags + ", phases=" + phases + ", installments=" + installments + ")";
    }
}
