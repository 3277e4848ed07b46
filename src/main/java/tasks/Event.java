package tasks;

/** The event passed to listeners when a CompletionSource completes. It holds the result. */
public final class Event {
    public final Object result;

    public Event(Object result) {
        this.result = result;
    }
}
