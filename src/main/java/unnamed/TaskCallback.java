package unnamed;

/**
 * The same callback as TaskQueue.TaskCallback under its short name.
 */
public interface TaskCallback extends TaskQueue.TaskCallback {
}
