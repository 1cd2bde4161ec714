// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener), which no reachable
// registry serves: the callbacks of an ad; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
