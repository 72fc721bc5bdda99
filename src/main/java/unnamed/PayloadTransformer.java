/*
 * A single apply call maps an input of type T to an encoded U.
 */
package unnamed;

/**
 * Turns a payload into its encoded form.
 */
public interface PayloadTransformer<T, U> {

    U apply(T input);
}
