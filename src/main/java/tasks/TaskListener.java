package tasks;

/** Called once with the completion event of a task. */
public interface TaskListener {
    void onIntent(Event e);
}
