package unnamed;

/**
 * A full-screen ad for one touchpoint: the AdMob wrapper of AdsFactoryImpl, the always-failed
 * placeholder, and FallbackInterstitial, which tries several providers in turn.
 */
public interface InterstitialAd {

    boolean isLoading();

    boolean isLoaded();

    boolean hasFailed();

    /**
     * Loaded and not opened yet.
     */
    boolean isReady();

    boolean isDisplaying();

    boolean isClosed();

    boolean isPlaceholder();

    boolean canShow();

    void show();

    /**
     * Ends the ad. The close work (analytics, listener, preloader reset) runs once.
     */
    void dismiss();

    void destroy();

    void setListener(InterstitialListener interstitialListener);

    interface InterstitialListener {
        void onAdLoaded();

        void onAdFailed();

        void onShown();

        void onAdLeftApplication();

        void onAdClosed();
    }
}
