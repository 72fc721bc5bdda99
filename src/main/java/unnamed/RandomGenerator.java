/*
 * Subclasses choose the algorithm; callers only draw the next int.
 */
package unnamed;

/**
 * Source of pseudo-random ints.
 */
public abstract class RandomGenerator {

    public abstract int nextInt();
}
