package unnamed;

/**
 * The decoder a value is read from.
 */
public interface fj {
}
