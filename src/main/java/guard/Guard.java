package guard;

/** Something that runs GuardedActions as one unit. The event store is the only one. */
public interface Guard {
}
