package billingapi;

/** Stand-in for the store's billing library data: a one-time purchase offer's price. */
public final class OneTimeOfferRaw {
    public final long priceMicros;
    public final String formattedPrice;
    public final String currencyCode;

    public OneTimeOfferRaw(long priceMicros, String formattedPrice, String currencyCode) {
        this.priceMicros = priceMicros;
        this.formattedPrice = formattedPrice;
        this.currencyCode = currencyCode;
    }
}
