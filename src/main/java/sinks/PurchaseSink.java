/*
 * Collects delivered purchase flag values in arrival order.
 */
package sinks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flags.FlagValue;

/** Receives purchase flag values and keeps them, in delivery order, in delivered. */
public final class PurchaseSink {
    /**
     * Copy-on-write, so readers can iterate while deliveries arrive; each add copies the list.
     */
    public final List<FlagValue> delivered = new CopyOnWriteArrayList<>();

    public void deliver(FlagValue value) {
        delivered.add(value);
    }
}
