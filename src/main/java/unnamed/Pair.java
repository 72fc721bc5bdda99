/*
 * Extends Android's Pair with no added behaviour, so the values are read as first and second.
 */
package unnamed;

/**
 * Two values; the picker's repository hands its groups and layouts in one.
 */
public class Pair<F, S> extends android.util.Pair<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }
}
