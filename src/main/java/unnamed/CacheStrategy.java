/*
 * Gives Glide's no-disk-cache strategy a name in this package, for image loads.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The disk cache choices of image loads.
 */
public final class CacheStrategy {
    public static final DiskCacheStrategy NONE = DiskCacheStrategy.NONE;
}
