/*
 * Holds an atomic pending marker that stays true until the delivering code clears it.
 */
package flags;

import java.util.concurrent.atomic.AtomicBoolean;

/** Marks a purchase result as not yet delivered; pending starts true and is cleared by the one delivery. */
public final class PurchaseFlag {
    public final AtomicBoolean pending = new AtomicBoolean(true);
}
