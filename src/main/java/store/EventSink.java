package store;

/** Where events and drop counts are recorded. The event store is the only one. */
public interface EventSink {
}
