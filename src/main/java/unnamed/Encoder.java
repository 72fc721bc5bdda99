/*
 * A single-method contract returning the encoder's identifying string.
 */
package unnamed;

/**
 * Writes source data to the disk cache; its id names it in cache keys.
 */
public interface Encoder {

    String getId();
}
