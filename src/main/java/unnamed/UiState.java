/*
 * Closed set of UI states, each a nested singleton reached through its INSTANCE field. Because the
 * base constructor is private, only the nested classes can extend UiState, so every state value is
 * one of these instances and can be compared by identity.
 */
package unnamed;

/**
 * UI 状态
 */
public abstract class UiState extends BaseState {

    /**
     * Passes null to BaseState for every state.
     */
    private UiState() {
        super(null);
    }

    /**
     * Each nested state follows the same pattern: a private constructor, one shared instance and
     * no fields of its own.
     */
    public static final class Dismissed extends UiState {
        public static final Dismissed INSTANCE = new Dismissed();

        private Dismissed() {
            super();
        }
    }

    public static final class Error extends UiState {
        public static final Error INSTANCE = new Error();

        private Error() {
            super();
        }
    }

    public static final class Success extends UiState {
        public static final Success INSTANCE = new Success();

        private Success() {
            super();
        }
    }

    public static final class Retry extends UiState {
        public static final Retry INSTANCE = new Retry();

        private Retry() {
            super();
        }
    }

    public static final class Refresh extends UiState {
        public static final Refresh INSTANCE = new Refresh();

        private Refresh() {
            super();
        }
    }

    public static final class Cancelled extends UiState {
        public static final Cancelled INSTANCE = new Cancelled();

        private Cancelled() {
            super();
        }
    }

    public static final class Empty extends UiState {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
            super();
        }
    }

    public static final class Loading extends UiState {
        public static final Loading INSTANCE = new Loading();

        private Loading() {
            super();
        }
    }

    public static final class Idle extends UiState {
        public static final Idle INSTANCE = new Idle();

        private Idle() {
            super();
        }
    }
}
