package billing;

import java.util.Objects;

/** One pricing phase of a subscription offer: price, how it recurs, for how many cycles and how long each is. */
public final class PricingPhase {
    public final long priceMicros;
    public final RecurrenceMode recurrence;
    public final long billingCycle;
    public final String billingPeriod;
    public final String formattedPrice;
    public final String currency;

    public PricingPhase(long priceMicros, RecurrenceMode recurrence, long billingCycle, String billingPeriod, String formattedPrice, String currency) {
        this.priceMicros = priceMicros;
        this.recurrence = recurrence;
        this.billingCycle = billingCycle;
        this.billingPeriod = billingPeriod;
        this.formattedPrice = formattedPrice;
        this.currency = currency;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PricingPhase)) return false;
        PricingPhase other = (PricingPhase) obj;
        return priceMicros == other.priceMicros && recurrence == other.recurrence && billingCycle == other.billingCycle
                && Objects.equals(billingPeriod, other.billingPeriod) && Objects.equals(formattedPrice, other.formattedPrice)
                && Objects.equals(currency, other.currency);
    }

    @Override
    public int hashCode() {
        return Objects.hash(priceMicros, recurrence, billingCycle, billingPeriod, formattedPrice, currency);
    }

    @Override
    public String toString() {
        return "PricingPhase(priceMicros=" + priceMicros + ", recurrence=" + recurrence + ", billingCycle=" + billingCycle
                + ", billingPeriod=" + billingPeriod + ", formattedPrice=" + formattedPrice + ", currency=" + currency + ")";
    }
}
