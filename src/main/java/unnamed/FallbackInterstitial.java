/*
 * Wraps a list of ad providers as one interstitial that tries each provider in list order until
 * one loads. Loading starts in the constructor. Each failure reported by the current provider's ad
 * advances providerIndex and retries with the next provider. Only when the list runs out, or there
 * is no network at the start, does the wrapper mark itself failed and tell its listener. The inner
 * listener and dismiss keep the loading, loaded and failed flags. setListener replays an outcome
 * that has already happened to a listener that arrives late. Status queries and show go to
 * whichever provider ad is current.
 */
package unnamed;

import android.content.Context;

import com.solsavex.addtext.rekl.AdsFactoryImpl;

import java.util.List;
import java.util.UUID;

public class FallbackInterstitial implements InterstitialAd {
    private static final String TAG = "ctd";
    private Context context;
    private String touchpoint;
    private InterstitialAd ad;
    private boolean loading = false;
    private boolean loaded = false;
    private boolean failed = false;
    /**
     * Index into providers of the provider now being tried. It only grows, so one wrapper never
     * goes back to an earlier provider.
     */
    private int providerIndex = 0;
    /**
     * Counts loadAd calls, one for each provider tried.
     */
    private int attemptCount = 0;
    /**
     * One random id for the whole fallback chain, passed to every provider fetch so all attempts
     * share it.
     */
    private String requestId;
    private long startTime;
    private InterstitialListener listener;
    private List<ProviderConfig> providers;
    private boolean preloadEnabled;

    public FallbackInterstitial(Context context, String touchpoint, List<ProviderConfig> providers, boolean preloadEnabled) {
        this.context = context;
        this.touchpoint = touchpoint;
        requestId = UUID.randomUUID().toString();
        this.providers = providers;
        this.preloadEnabled = preloadEnabled;
        if (providers.isEmpty()) {
            // no providers: use the always-failed placeholder ad
            ad = AdsFactoryImpl.FAILED_INTERSTITIAL_AD;
            failed = true;
        } else {
            startTime = System.currentTimeMillis();
            // With no network, no provider is tried and the wrapper goes straight to failed. No
            // listener can be set yet inside the constructor, so a later setListener replays
            // onAdFailed.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                onLoadFailed();
                return;
            }
            if (ad != null) {
                ad.dismiss();
            }
            loadAd(context, touchpoint);
        }
    }

    /**
     * Fetches an ad from the provider at providerIndex and subscribes adListener to it.
     * providerIndex must be below providers.size(), or get throws IndexOutOfBoundsException.
     */
    public void loadAd(Context context, String touchpoint) {
        loading = true;
        ProviderConfig provider = this.providers.get(this.providerIndex);
        this.attemptCount++;
        Logger.debug(TAG, "loading interstitial for touchpoint:" + touchpoint + " provider:" + provider.getName());
        ad = AdsFactoryImpl.getInstance().fetchInterstitialAd(context, provider, this.requestId, touchpoint);
        ad.setListener(this.adListener);
    }

    private InterstitialListener adListener = new InterstitialListener() {
        @Override
        public void onAdFailed() {
            // fall back to the next provider, if any
            providerIndex++;
            // Example with three providers: a failure at index 0 or 1 dismisses the failed ad and
            // loads the next one. A failure at index 2 raises the index to 3 and ends the chain
            // through onLoadFailed.
            if (providerIndex < providers.size()) {
                ad.dismiss();
                loadAd(context, touchpoint);
            } else {
                onLoadFailed();
            }
        }

        @Override
        public void onAdLoaded() {
            resetLoadState(context, true);
            failed = false;
            loaded = true;
            loading = false;
            Logger.debug(TAG, "Interstitial success, touchpoint:" + touchpoint + ", notifying status:" + String.valueOf(listener != null));
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onShown() {
            if (listener != null) {
                listener.onShown();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    };

    private void resetLoadState(Context context, boolean success) {

    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean isLoaded() {
        // Both the wrapper's own flag and the current provider ad must report loaded. After
        // dismiss clears the flag, this returns false even if the inner ad still says it is
        // loaded.
        return this.loaded && this.ad != null && this.ad.isLoaded();
    }

    @Override
    public boolean hasFailed() {
        return this.failed;
    }

    @Override
    public boolean isReady() {
        return this.ad != null && this.ad.isReady();
    }

    @Override
    public boolean isDisplaying() {
        return this.ad != null && this.ad.isDisplaying();
    }

    @Override
    public boolean isClosed() {
        return this.ad != null && this.ad.isClosed();
    }

    @Override
    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public void show() {
        // Does nothing unless the ad is loaded, so an early call is silently ignored.
        if (isLoaded()) {
            this.ad.show();
        }
    }

    @Override
    public boolean canShow() {
        return isLoaded() && this.ad.canShow();
    }

    @Override
    public void dismiss() {
        if (this.ad != null) {
            this.ad.dismiss();
        }
        // canShow is checked after the inner ad has been dismissed but before the flags are
        // cleared. A preload therefore starts only if the inner ad still reports itself loaded and
        // showable after its own dismiss.
        if (canShow() && !this.failed && this.preloadEnabled) {
            InterstitialPreloader.getInstance().preload(touchpoint, context);
            Logger.debug(TAG, "preload after dismiss enabled try to load new one");
        }
        // Cleared last, so afterwards the wrapper reports neither loading, loaded nor failed.
        // Nothing here starts a new load.
        this.loading = false;
        this.loaded = false;
        this.failed = false;
    }

    @Override
    public void destroy() {
        if (this.ad != null) {
            this.ad.destroy();
        }
    }

    @Override
    public void setListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
        if (listener == null) {
            return;
        }
        Logger.debug(TAG, "added listener for touchpoint:" + touchpoint);
        // A listener added during a load waits for the normal callbacks. One added after the
        // outcome gets it replayed at once, so it does not miss an event that fired before it was
        // set.
        if (!isLoading()) {
            if (isLoaded()) {
                listener.onAdLoaded();
            } else if (hasFailed()) {
                listener.onAdFailed();
            }
        }
    }

    /**
     * The terminal failure path, reached when the network is missing at start or every provider
     * has failed. It sets the flags so hasFailed is true and isLoaded is false.
     */
    private void onLoadFailed() {
        resetLoadState(context, false);
        failed = true;
        loaded = false;
        loading = false;
        Logger.debug(TAG, "Interstitial failed, touchpoint:" + touchpoint + ", notifying status:" + String.valueOf(listener != null));
        if (listener != null) {
            listener.onAdFailed();
        }
    }
}
