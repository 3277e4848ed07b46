/*
 * A HashMap with its keys fixed to String.
 */
package maps;

import java.util.HashMap;

/** A HashMap keyed by String, e.g. pending requests by request id. */
public class KeyedMap<V> extends HashMap<String, V> {
    /**
     * Declared because HashMap is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
