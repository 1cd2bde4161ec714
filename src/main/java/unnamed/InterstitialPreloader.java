package unnamed;

import android.app.Activity;
import android.content.Context;

import com.solsavex.addtext.rekl.AdsFactoryImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one interstitial per touchpoint ("home_editor", "editor_preview", "preview_home") and runs
 * the action scheduled for a touchpoint when its ad closes, or at once when no ad is loaded.
 */
public class InterstitialPreloader {

    /**
     * The providers tried for every touchpoint, in order.
     */
    private static final List<ProviderConfig> PROVIDERS = Collections.singletonList(
            new ProviderConfig(AdsFactoryImpl.PROVIDER_ADMOB, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "AdMob"));

    private static InterstitialPreloader instance = new InterstitialPreloader();

    private final Map<String, InterstitialAd> ads = new HashMap<>();
    private final Map<String, PendingAction> pendingActions = new HashMap<>();

    public static InterstitialPreloader getInstance() {
        return instance;
    }

    private InterstitialPreloader() {
    }

    /**
     * Starts loading an ad for the touchpoint unless one is loading or loaded. Ad-free users get
     * none.
     */
    public void preload(String key, Context context) {
        if (BillingHelper.isAdFree()) {
            return;
        }
        InterstitialAd ad = ads.get(key);
        if (ad != null && (ad.isLoading() || ad.isLoaded())) {
            return;
        }
        ads.put(key, new FallbackInterstitial(context, key, PROVIDERS, true));
    }

    /**
     * Shows the touchpoint's ad and runs the action when it closes. With no loaded ad the action
     * runs at once.
     */
    public void schedule(String key, Context context, PendingAction action) {
        InterstitialAd ad = ads.get(key);
        if (BillingHelper.isAdFree() || ad == null || !ad.isLoaded()) {
            action.run();
            return;
        }
        pendingActions.put(key, action);
        ad.setListener(new AdEndListener(key));
        ad.show();
    }

    public PendingAction getPendingAction(String key) {
        return pendingActions.get(key);
    }

    /**
     * The host of the action is going away. A host that is finishing drops the action. A host that
     * is only being recreated leaves the key pending, so its successor finds it and runs its own
     * action; this instance never runs.
     */
    public void cancel(String key) {
        PendingAction action = pendingActions.get(key);
        if (action == null) {
            return;
        }
        if (action.isActivityAlive()) {
            action.cancelled = true;
        } else {
            pendingActions.remove(key);
        }
    }

    /**
     * Drops the touchpoint's ad so the next preload makes a new one. A closed ad is dismissed, which
     * lets a preload-enabled ad load its successor.
     */
    public void reset(String key) {
        InterstitialAd ad = ads.remove(key);
        if (ad != null && ad.isClosed()) {
            ad.dismiss();
        }
    }

    /**
     * Runs the pending action of the touchpoint once its ad has closed or failed.
     */
    private class AdEndListener implements InterstitialAd.InterstitialListener {
        private final String key;

        AdEndListener(String key) {
            this.key = key;
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailed() {
            runPending();
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            runPending();
        }

        private void runPending() {
            PendingAction action = pendingActions.get(key);
            if (action != null && !action.cancelled) {
                action.run();
            }
        }
    }

    /**
     * An action that waits for the interstitial of its touchpoint (getKey()).
     */
    public abstract static class PendingAction {
        /**
         * Set when the host went away while the ad was up.
         */
        boolean cancelled;

        protected abstract String getKey();

        protected abstract Activity getHostActivity();

        protected abstract boolean isActivityAlive();

        protected abstract void performAction();

        /**
         * Clears the pending entry of the key and performs the action if the host is still alive.
         */
        public void run() {
            getInstance().pendingActions.remove(getKey());
            if (isActivityAlive()) {
                performAction();
            }
        }
    }
}
