package unnamed;

/**
 * The request part of a ResultCallback delivery.
 */
public interface RequestHandle {
}
