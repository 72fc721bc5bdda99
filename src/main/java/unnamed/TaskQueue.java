/*
 * Namespace for TaskCallback, where a callback names itself by id and receives a task's JSON
 * result.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Holds the callback type of the async publish tasks.
 */
public final class TaskQueue {

    /**
     * Holds the state a task updates; onResult(null) clears it.
     */
    public interface TaskCallback {

        String getId();

        void onResult(JSONObject json);
    }
}
