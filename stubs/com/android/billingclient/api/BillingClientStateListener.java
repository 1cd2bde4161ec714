// Stand-in for the Play Billing connection listener (com.android.billingclient.api.BillingClientStateListener),
// which no reachable registry serves.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
