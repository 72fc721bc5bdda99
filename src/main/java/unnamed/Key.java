/*
 * An interface for cache keys. Implementations such as OriginalKey feed their identifying bytes
 * into the shared digest and may throw on an unsupported encoding.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A cache key: it writes what identifies it into the digest of the disk-cache file name.
 */
public interface Key {

    void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException;
}
