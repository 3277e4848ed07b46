/*
 * Broadcasts intents through a Context and tracks which ones are still in progress. handleIntent
 * adds an intent to running before sending it, and finishIntent takes it out again.
 */
package app.nido;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Delivers intents to its Context as broadcasts. Each intent counts as running from handleIntent
 * until finishIntent is called for it.
 */
public final class IntentWorker {
    public final Context context;
    /**
     * Intents are compared by reference, and the set is synchronized so handleIntent and
     * finishIntent may run on different threads.
     */
    public final Set<Intent> running = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public IntentWorker(Context context) {
        this.context = context;
    }

    /** Marks the intent running and broadcasts it. An intent without an action cannot be delivered. */
    public final void handleIntent(Intent intent) {
        // The check comes before the add, so a rejected intent is never left in running.
        if (intent.getAction() == null) {
            throw new IllegalArgumentException("Intent has no action");
        }
        running.add(intent);
        context.sendBroadcast(intent);
    }

    /** Marks the intent finished. */
    public final void finishIntent(Intent intent) {
        running.remove(intent);
    }
}
