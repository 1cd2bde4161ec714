package com.android.billingclient.api;

/** Test-side switch of the billing stand-in: only tests make its store hold a purchase. */
public final class TestStore {

    private TestStore() {
    }

    public static void own(String sku) {
        BillingClient.ownedPurchases.add(new Purchase(sku));
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
