/*
 * Declares only getId; the transcoder's id becomes part of the cache keys.
 */
package unnamed;

/**
 * Turns one resource type into another; its id names it in cache keys.
 */
public interface ResourceTranscoder {

    String getId();
}
