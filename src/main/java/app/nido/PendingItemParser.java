/*
 * Reads the head entry of a shared queue without removing it and parses it into a QueuedOperation,
 * returning null when the queue is empty or the entry is malformed.
 */
package app.nido;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import queue.SharedQueue;

public final class PendingItemParser {
    public static WeakReference instanceRef;
    public SharedQueue queue;

    public final synchronized QueuedOperation peekPending() {
        SharedQueue queue = this.queue;
        String entry;
        synchronized (queue.items) {
            entry = queue.items.peek();
        }
        // touches the class so that its static state is initialized
        Pattern pattern = QueuedOperation.pattern;
        boolean empty = TextUtils.isEmpty(entry);
        QueuedOperation operation = null;
        if (!empty) {
            // Limit -1 keeps trailing empty fields, so only entries with exactly one '!' parse:
            // "a!b" and "a!" succeed, "a!b!c" does not.
            String[] parts = entry.split("!", -1);
            if (parts.length == 2) {
                operation = new QueuedOperation(parts[0], parts[1]);
            }
        }
        return operation;
    }
}
