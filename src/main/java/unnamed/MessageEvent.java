package unnamed;

/**
 * An event that EventRegistry keeps under a string id.
 */
public interface MessageEvent {
}
