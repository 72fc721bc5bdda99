/*
 * Declares only getId, whose string goes into the cache keys.
 */
package unnamed;

/**
 * Decodes a resource; its id names the decoder in cache keys.
 */
public interface ResourceDecoder {

    String getId();
}
