/*
 * Wraps a deque of stored entry strings shared between threads.
 */
package queue;

import java.util.ArrayDeque;

/** A queue of stored entries shared between threads. Callers lock items while using it. */
public final class SharedQueue {
    /**
     * ArrayDeque is not synchronized and rejects null elements.
     */
    public final ArrayDeque<String> items;

    public SharedQueue() {
        this.items = new ArrayDeque<>();
    }
}
