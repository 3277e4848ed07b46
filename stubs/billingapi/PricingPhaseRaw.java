package billingapi;

/** Stand-in for the store's billing library data: one pricing phase of a subscription offer. */
public final class PricingPhaseRaw {
    public final long priceMicros;
    public final int recurrenceMode;
    public final long billingCycleCount;
    public final String billingPeriod;
    public final String formattedPrice;
    public final String currencyCode;

    public PricingPhaseRaw(long priceMicros, int recurrenceMode, long billingCycleCount, String billingPeriod, String formattedPrice, String currencyCode) {
        this.priceMicros = priceMicros;
        this.recurrenceMode = recurrenceMode;
        this.billingCycleCount = billingCycleCount;
        this.billingPeriod = billingPeriod;
        this.formattedPrice = formattedPrice;
        this.currencyCode = currencyCode;
    }
}
