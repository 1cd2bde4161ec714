package unnamed;

/**
 * The banner ad placeholder of a provider that makes none.
 */
public class FailedBannerAd implements BannerAd {

    private FailedBannerAd() {
    }

    public static BannerAd create() {
        return new FailedBannerAd();
    }
}
