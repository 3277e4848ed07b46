package billing;

import java.util.Objects;

/** A price in micros with its formatted text and currency code. */
public final class PriceInfo {
    public final long priceMicros;
    public final String formatted;
    public final String currency;

    public PriceInfo(long priceMicros, String formatted, String currency) {
        this.priceMicros = priceMicros;
        this.formatted = formatted;
        this.currency = currency;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PriceInfo)) return false;
        PriceInfo other = (PriceInfo) obj;
        return priceMicros == other.priceMicros && Objects.equals(formatted, other.formatted) && Objects.equals(currency, other.currency);
    }

    @Override
    public int hashCode() {
        return Objects.hash(priceMicros, formatted, currency);
    }

    @Override
    public String toString() {
        return "PriceInfo(priceMicros=" + priceMicros + ", formatted=" + formatted + ", currency=" + currency + ")";
    }
}
