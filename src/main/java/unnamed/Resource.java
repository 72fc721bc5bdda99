/*
 * Exposes the byte size and the main-thread work, each through its own call.
 */
package unnamed;

/**
 * A loaded resource: its size in bytes, and the work run for it on the main thread.
 */
public interface Resource<T> {

    int getSize();

    void execute();
}
