/*
 * Loads the native photo-v1 library once, when the class is initialised. nativeUnavailable records
 * whether loading failed, so callers can check it before using the two native filter methods.
 */
package com.lanlavo.image.photolib;

public class PhotoLibV1 {
    public static boolean nativeUnavailable;
    static {
        try {
            System.loadLibrary("photo-v1");
            nativeUnavailable = false;
        } catch (UnsatisfiedLinkError e) {
            nativeUnavailable = true;
        }
    }
    public static native void filterBitmap1(byte[] bitmapBytes, int width, int height, int[] adjustValues);
    public static native void filterBitmap2(byte[] bitmapBytes, int width, int height, int[] adjustValues);
}
