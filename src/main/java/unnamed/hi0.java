package unnamed;

/**
 * Thrown after a call that never returns normally.
 */
public class hi0 extends RuntimeException {
}
