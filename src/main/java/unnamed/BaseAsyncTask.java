/*
 * Stores a callback and optional result data for subclasses that run in the background with Object
 * parameters, no progress values and a String result.
 */
package unnamed;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * An async publish task: it keeps the callback and, for result tasks, the keywords of the sessions
 * to reach, the JSON result and its timestamp.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Void, String> {

    protected final TaskQueue.TaskCallback callback;
    protected final HashSet<String> keywords;
    protected final JSONObject json;
    protected final long timestamp;

    public BaseAsyncTask(TaskQueue.TaskCallback callback) {
        // This constructor is for tasks without result data: keywords and json stay null and
        // timestamp is 0.
        this(callback, null, null, 0L);
    }

    public BaseAsyncTask(TaskQueue.TaskCallback callback, HashSet<String> keywords, JSONObject json, long timestamp) {
        this.callback = callback;
        this.keywords = keywords;
        this.json = json;
        this.timestamp = timestamp;
    }
}
