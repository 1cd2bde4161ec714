/*
 * Keeps one process-wide ad-free flag in step with the store's record of the "ad_remover" in-app
 * purchase. The constructor connects to Play Billing, and a successful setup runs queryPurchases,
 * which can set or clear the flag. A purchase started with launchPurchase reports back through
 * onPurchasesUpdated, which can only set the flag. Both paths go through setAdFree, which tells
 * the listener only when the value actually changes.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The "remove ads" purchase over the Play Billing client. The ad-free flag is what the store
 * reports for the purchase: it is set from the owned purchases and from a finished purchase flow.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private static final String SKU_AD_REMOVER = "ad_remover";

    /**
     * Static, so every instance shares it, and it starts false until a query or purchase reports
     * ownership.
     */
    private static boolean adFree;

    private final BillingClient billingClient;
    private final Listener listener;

    /**
     * The response code of the connection setup; 0 (OK) once connected, -1 before.
     */
    private int state = -1;

    public interface Listener {
        void onAdsRestored();

        void onAdsRemoved();
    }

    public BillingHelper(Activity activity, Listener listener) {
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Setup finishes asynchronously, so isAdFree stays false for a moment after construction
        // even when the purchase is owned.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The raw response code is stored even on failure, so getState reports why setup
                // failed, not just that it did.
                state = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Setting -1 makes getState read as not connected again.
                state = -1;
            }
        });
    }

    public static boolean isAdFree() {
        return adFree;
    }

    public int getState() {
        return state;
    }

    /**
     * Reads the owned purchases: the flag follows whether "ad_remover" is among them.
     */
    public void queryPurchases() {
        // A response other than OK leaves the flag as it was, so a failed query never takes ads
        // back.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            setAdFree(contains(result.getPurchasesList(), SKU_AD_REMOVER));
        }
    }

    /**
     * The result is delivered to onPurchasesUpdated, because the client was built with this object
     * as its listener.
     */
    public void launchPurchase(Activity activity, String sku) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.INAPP)
                .build());
    }

    public void release() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Other SKUs, an empty list and a failed or cancelled flow all leave the flag untouched.
        if (responseCode == BillingClient.BillingResponse.OK && contains(purchases, SKU_AD_REMOVER)) {
            setAdFree(true);
        }
    }

    private void setAdFree(boolean owned) {
        // For example, two queries in a row that both find "ad_remover" call onAdsRemoved once:
        // the first changes false to true, and the second returns here.
        if (owned == adFree) {
            return;
        }
        adFree = owned;
        if (owned) {
            listener.onAdsRemoved();
        } else {
            listener.onAdsRestored();
        }
    }

    private static boolean contains(List<Purchase> purchases, String sku) {
        // A null list counts as not owned.
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (sku.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }
}
