/*
 * Immutable description of one pricing phase, listed in SubscriptionOffer.phases.
 */
package billing;

/** One pricing phase of a subscription offer: price, how it recurs, for how many cycles and how long each is. */
public final class PricingPhase {
    public final long priceMicros;
    public final RecurrenceMode recurrence;
    /**
     * The number of billing cycles the phase lasts, read together with recurrence.
     */
    public final long billingCycle;
    /**
     * The length of one cycle, kept as text and not parsed here.
     */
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
}
