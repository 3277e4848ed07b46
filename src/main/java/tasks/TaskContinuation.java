package tasks;

/** Runs after a task completes and returns the value passed along the chain. */
public interface TaskContinuation {
    Object removeEntry(Event e);
}
