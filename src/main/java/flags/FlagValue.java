/*
 * Wraps one boolean so that it can be delivered to PurchaseSink.
 */
package flags;

/** A boolean handed to a purchase sink. */
public final class FlagValue {
    public final boolean value;

    public FlagValue(boolean value) {
        this.value = value;
    }
}
