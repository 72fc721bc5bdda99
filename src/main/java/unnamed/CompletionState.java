package unnamed;

/**
 * A state of a job; ActiveState is the running one.
 */
public interface CompletionState {
}
