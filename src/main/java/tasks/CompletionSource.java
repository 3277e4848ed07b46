package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes at most once. Listeners added before completion run when it completes; listeners
 * added afterwards run at once. Listeners run outside the lock.
 */
public final class CompletionSource {
    private final List<TaskListener> listeners = new ArrayList<>();
    private Event event;

    /** Completes with result and runs the listeners; later calls do nothing. */
    public final void complete(Object result) {
        List<TaskListener> toRun;
        Event completed;
        synchronized (this) {
            if (event != null) {
                return;
            }
            event = new Event(result);
            completed = event;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (TaskListener listener : toRun) {
            listener.onIntent(completed);
        }
    }

    public final void addListener(TaskListener listener) {
        Event completed;
        synchronized (this) {
            completed = event;
            if (completed == null) {
                listeners.add(listener);
                return;
            }
        }
        listener.onIntent(completed);
    }
}
