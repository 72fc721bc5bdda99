/*
 * Declares only getId, whose string becomes part of the cache key.
 */
package unnamed;

/**
 * Writes a decoded resource to the disk cache; its id names it in cache keys.
 */
public interface ResourceEncoder {

    String getId();
}
