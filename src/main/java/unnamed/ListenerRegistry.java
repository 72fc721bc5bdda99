/*
 * Lazily created process-wide singleton holding a set of registered listeners.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ListenerRegistry {
    private static volatile ListenerRegistry instance;
    private final Set<RegisteredListener> listeners = new HashSet<>();

    ListenerRegistry() {}

    /**
     * Get singleton instance.
     */
    public static ListenerRegistry getInstance() {
        // The volatile field is read once into a local on the fast path. The second read inside
        // the lock stops two threads that both saw null from creating two instances.
        ListenerRegistry r = instance;
        if(r == null) {
            synchronized(ListenerRegistry.class) {
                r = instance;
                if(r == null) {  // Some other thread might have initialized it for us, check again
                    r = new ListenerRegistry();
                    instance = r;
                }
            }
        }
        return r;
    }

    Set<RegisteredListener> getListeners() {
        synchronized(listeners) {
            // Returns an unmodifiable view of the live set, not a copy, so later changes to the
            // set show through it.
            return Collections.unmodifiableSet(listeners);
        }
    }
}
