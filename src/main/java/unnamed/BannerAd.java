package unnamed;

/**
 * A banner ad. No provider makes one; AdsFactoryImpl hands out the failed placeholder.
 */
public interface BannerAd {
}
