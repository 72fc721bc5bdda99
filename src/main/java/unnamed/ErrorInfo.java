package unnamed;

/**
 * The error part of a ResultCallback delivery.
 */
public interface ErrorInfo {
}
