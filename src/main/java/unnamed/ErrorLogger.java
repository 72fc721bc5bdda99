/*
 * Static helpers that write error-level log lines under one tag, one for a class lacking an
 * encoder and one for a name lacking a decoder; they only log and never throw.
 */
package unnamed;

import android.util.Log;

/**
 * Logs a subtype that has no serializer in a polymorphic scope.
 */
public final class ErrorLogger {

    private static final String TAG = "Serialization";

    public static void reportMissingEncoder(String className, String serialName) {
        Log.e(TAG, "Class '" + className + "' is not registered for polymorphic serialization in the scope of '" + serialName + "'");
    }

    public static void reportMissingDecoder(String name, String serialName) {
        Log.e(TAG, "Serializer for subclass '" + name + "' is not found in the polymorphic scope of '" + serialName + "'");
    }
}
