package unnamed;

/**
 * The native ad placeholder of a provider that makes none.
 */
public class FailedNativeAd implements NativeAd {

    private FailedNativeAd() {
    }

    public static NativeAd create() {
        return new FailedNativeAd();
    }
}
