// Stand-in for the Play Billing purchase listener (com.android.billingclient.api.PurchasesUpdatedListener),
// which no reachable registry serves.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
