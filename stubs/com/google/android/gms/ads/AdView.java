// Stand-in for Google Mobile Ads' banner (com.google.android.gms.ads.AdView), which no reachable registry
// serves: an empty view that never fills; the banner place stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No ad comes; the code gives no listener for the banner, so nothing is told. */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd: no fill");
    }
}
