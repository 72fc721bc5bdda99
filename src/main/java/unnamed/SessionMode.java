/*
 * Keeps the session kind in one static field, which is Single until setMode changes it.
 */
package unnamed;

/**
 * Which kind of session the home page started.
 */
public class SessionMode {

    public enum Mode {Single, Free, Grid}

    private static Mode mode = Mode.Single;

    public static void setMode(Mode newMode) {
        mode = newMode;
    }
}
