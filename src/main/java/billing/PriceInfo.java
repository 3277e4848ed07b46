/*
 * Immutable price made of an amount in micros, its display text and its currency code.
 */
package billing;

/** A price in micros with its formatted text and currency code. */
public final class PriceInfo {
    /**
     * Micros are millionths of the currency unit, so 1990000 is 1.99.
     */
    public final long priceMicros;
    public final String formatted;
    public final String currency;

    public PriceInfo(long priceMicros, String formatted, String currency) {
        this.priceMicros = priceMicros;
        this.formatted = formatted;
        this.currency = currency;
    }
}
