package unnamed;

/**
 * A native ad. No provider makes one; AdsFactoryImpl hands out the failed placeholder.
 */
public interface NativeAd {
}
