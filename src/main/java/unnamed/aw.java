package unnamed;

/**
 * The encoder a value is written to.
 */
public interface aw {
}
