/*
 * Holds exactly one of a bitmap resource or a gif resource, rejecting construction with both or
 * with neither, and reports the size of whichever one is present.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 图片资源包装,支持Gif，Bitmap
 */
public class ImageResourceWrapper {

    private final Resource<Bitmap> bitmapResource;
    private final Resource<GifResource> gifResource;

    public ImageResourceWrapper(Resource<Bitmap> bitmapResource, Resource<GifResource> gifResource) {
        if (bitmapResource != null && gifResource != null) {
            throw new IllegalArgumentException("Can only contain either a bitmap resource or a gif resource, not both");
        }
        if (bitmapResource == null && gifResource == null) {
            throw new IllegalArgumentException("Must contain either a bitmap resource or a gif resource");
        }
        this.bitmapResource = bitmapResource;
        this.gifResource = gifResource;
    }

    /**
     * The constructor guarantees exactly one field is non-null, so reaching the else branch means
     * gifResource is set.
     */
    public int getSize() {
        if (bitmapResource != null) {
            return bitmapResource.getSize();
        } else {
            return gifResource.getSize();
        }
    }

    /**
     * Returns null when the wrapper holds a gif, and getGifResource returns null when it holds a
     * bitmap.
     */
    public Resource<Bitmap> getBitmapResource() {
        return bitmapResource;
    }

    public Resource<GifResource> getGifResource() {
        return gifResource;
    }
}
