/*
 * Wraps a product list that a returns as given.
 */
package unnamed;

import java.util.List;

/**
 * Stand-in for the billing library's purchase: the product ids it bought.
 */
public class l01 {

    private final List<String> products;

    public l01(List<String> products) {
        this.products = products;
    }

    public List<String> a() {
        return products;
    }
}
