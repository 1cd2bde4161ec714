package unnamed;

/**
 * The interstitial placeholder of a provider that makes none: it has always failed, shows nothing,
 * and tells each listener so at once, so that a fallback chain moves on.
 */
public class FailedInterstitialAd implements InterstitialAd {

    private FailedInterstitialAd() {
    }

    public static InterstitialAd create() {
        return new FailedInterstitialAd();
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean hasFailed() {
        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isDisplaying() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isPlaceholder() {
        return true;
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setListener(InterstitialListener interstitialListener) {
        if (interstitialListener != null) {
            interstitialListener.onAdFailed();
        }
    }
}
