/*
 * Computes the byte size once as a long, so it cannot overflow int; 3000 x 2000 gives 24,000,000
 * bytes. check throws when that size exceeds the heap still free.
 */
package unnamed;

/**
 * Checks before editing that the heap can take a w x h ARGB bitmap.
 */
public class MemoryChecker {
    private final long bytes;

    public MemoryChecker(int width, int height) {
        this.bytes = (long) width * height * 4;
    }

    public void check() {
        Runtime rt = Runtime.getRuntime();
        if (bytes > rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) {
            throw new OutOfMemoryError("needs " + bytes + " bytes");
        }
    }
}
