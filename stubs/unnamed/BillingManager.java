package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the store's billing service. Nothing is ever bought here: the query reports no
 * purchase and a purchase attempt reports an error. Only a test may hand over a purchase, with
 * {@link #deliverPurchase}.
 */
public class BillingManager {

    public interface PurchaseListener {
        void onPurchased(l01 purchase);

        void onBillingError(tw error);
    }

    public interface QueryListener {
        void onPurchasesQueried(boolean isSuccess, List<l01> purchases);
    }

    private PurchaseListener listener;

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void init(Context context, QueryListener queryListener) {
        if (queryListener != null) {
            queryListener.onPurchasesQueried(true, new ArrayList<l01>());
        }
    }

    public void purchase(Activity activity, String productId, String type) {
        if (listener != null) {
            listener.onBillingError(new tw());
        }
    }

    /** For tests only: reports a purchase of productId to the listener. */
    public void deliverPurchase(String productId) {
        if (listener != null) {
            listener.onPurchased(new l01(Collections.singletonList(productId)));
        }
    }

    public void release() {
        listener = null;
    }
}
