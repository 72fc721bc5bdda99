/*
 * A one-method contract; implementations supply only an identifying string.
 */
package unnamed;

/**
 * Changes a decoded resource; its id names the change in cache keys.
 */
public interface Transformation {

    String getId();
}
