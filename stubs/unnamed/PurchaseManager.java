package unnamed;

import android.app.Activity;

/**
 * Stand-in for the subscription service: no subscription is bought and its offer is not shown.
 */
public class PurchaseManager {

    private static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    public boolean isPurchased() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean canShow(Activity activity) {
        return false;
    }
}
