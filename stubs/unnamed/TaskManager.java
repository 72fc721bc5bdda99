/*
 * One shared instance keeps a single session list, which getSessions returns live rather than as a
 * copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the ad-measurement SDK's registry of running ad sessions (ad SDK, not rebuilt).
 */
public final class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    private final Collection<AdSessionImpl> sessions = new ArrayList<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public Collection<AdSessionImpl> getSessions() {
        return sessions;
    }

    void add(AdSessionImpl session) {
        sessions.add(session);
    }

    void remove(AdSessionImpl session) {
        sessions.remove(session);
    }
}
