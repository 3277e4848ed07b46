/*
 * A one-argument function over Object values, used for work on the store.
 */
package store;

/** A function the event store applies to a value, typically its open SQLiteDatabase. */
public interface StoreFunction {
    Object apply(Object o);
}
