package unnamed;

import android.app.Activity;

/**
 * Stand-in for the subscription service: no subscription is bought (only a test may hand one
 * over) and its offer is not shown.
 */
public class PurchaseManager {

    private static final PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    private boolean purchased;

    public boolean isPurchased() {
        return purchased;
    }

    /** For tests only: hands over a bought subscription (or takes it back). */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean canShow(Activity activity) {
        return false;
    }
}
