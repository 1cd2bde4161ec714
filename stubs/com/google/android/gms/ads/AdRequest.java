// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest), which no reachable
// registry serves: an empty request; the stand-in ads never fill it.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code the stand-in ads report: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
