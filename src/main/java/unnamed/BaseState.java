/*
 * Empty abstract base with no fields or behaviour to inherit.
 */
package unnamed;

/**
 * Base of the UI states; the argument only marks the constructor and is not kept.
 */
public abstract class BaseState {

    BaseState(Object marker) {
    }
}
