/*
 * Remembers, for each callback id, the JSON text last sent, so a repeat of identical text can be
 * skipped.
 */
package unnamed;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class TaskUtils {

    // The JSON text last sent for each callback id.
    private static final Map<String, String> LAST_SENT = new HashMap<>();

    /**
     * True if this JSON text was already the last one sent for the id; otherwise it is recorded as
     * sent and false is returned.
     */
    public static synchronized boolean isDuplicate(JSONObject json, String id) {
        // The first send for an id returns false and stores the text; an identical second send
        // returns true; changed text replaces the stored text and returns false.
        String text = json.toString();
        if (text.equals(LAST_SENT.get(id))) {
            return true;
        }
        LAST_SENT.put(id, text);
        return false;
    }
}
