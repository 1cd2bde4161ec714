/*
 * Builds interstitial ads for a provider configuration and hands back shared failure placeholders
 * for anything it cannot serve. fetchInterstitialAd picks a builder from the lowercased provider
 * name. The AdMob builder starts a load at once and returns a wrapper whose state lives in atomic
 * flags, shared by the wrapper and the SDK callback object. SDK callbacks update those flags, log
 * analytics, forward to the listener set on the wrapper, and reset the interstitial preloader
 * entry for the placement on failure or close.
 */
package com.solsavex.addtext.rekl;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.solsavex.common.util.NoProGuard;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.AnalyticsEvents;
import unnamed.BannerAd;
import unnamed.FailedBannerAd;
import unnamed.FailedInterstitialAd;
import unnamed.FailedNativeAd;
import unnamed.InterstitialAd;
import unnamed.InterstitialPreloader;
import unnamed.Logger;
import unnamed.NativeAd;
import unnamed.ProviderConfig;

public class AdsFactoryImpl implements NoProGuard {
    public static final String PROVIDER_INMOBI = "inmobi";

    public static final String PROVIDER_FB = "fb";

    public static final String PROVIDER_ADMOB = "admob";

    public static final String PROVIDER_MOPUB = "mopub";

    public static final String PROVIDER_AMAZON = "mopub+amazon";

    public static final String PROVIDER_MOBVISTA = "mobvista";

    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";
    public static final String NATIVE = "native";
    public static final String HASHTAG = "hash_tag";
    public static final String TWO_TOUCH = "two_touch";

    /**
     * Shared placeholder objects returned when no real ad is built, so the fetch methods hand back
     * an ad object instead of null.
     */
    public static final InterstitialAd FAILED_INTERSTITIAL_AD = FailedInterstitialAd.create();
    public static final NativeAd FAILED_NATIVE_AD = FailedNativeAd.create();
    public static final BannerAd FAILED_BANNER_AD = FailedBannerAd.create();

    /**
     * Created eagerly when the class loads; with the constructor private, this is the only
     * instance.
     */
    private static AdsFactoryImpl instance = new AdsFactoryImpl();

    public static AdsFactoryImpl getInstance() {
        return instance;
    }

    private AdsFactoryImpl() {
    }

    /**
     * Only the "admob" provider yields a real ad, and any other name returns
     * FAILED_INTERSTITIAL_AD. The name is lowercased first, so "AdMob" and "ADMOB" also match.
     */
    public InterstitialAd fetchInterstitialAd(Context context, final ProviderConfig provider, final String name, final String placement) {
        // Looper.prepare() throws if the thread already has a Looper, so it runs only on a thread
        // that lacks one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        Logger.debug("ads", "AdsFactoryImpl.fetchInterstitialAd() - provider:" + provider + " unitId:" + provider.getUnitId());
        switch (provider.getProvider().toLowerCase()) {
            case PROVIDER_ADMOB:
                return createAdMobInterstitial(context, provider, name, placement);

            default:
                return FAILED_INTERSTITIAL_AD;
        }
    }

    private InterstitialAd createAdMobInterstitial(Context context, final ProviderConfig provider, final String type, final String placement) {
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(context);
        interstitial.setAdUnitId(provider.getUnitId());

        // binding vars
        final String uuid = UUID.randomUUID().toString();
        // Atomic holders are used because the anonymous classes below may only capture effectively
        // final variables and still need to change these values. The wrapper and the AdListener
        // share them.
        final AtomicBoolean isLoaded = new AtomicBoolean(false);
        // Starts true because loadAd is called before the wrapper is returned.
        final AtomicBoolean isLoading = new AtomicBoolean(true);
        final AtomicBoolean isFailed = new AtomicBoolean(false);
        final AtomicBoolean isOpened = new AtomicBoolean(false);
        final AtomicBoolean hasClosed = new AtomicBoolean(false);
        final AtomicBoolean hasLeftApplication = new AtomicBoolean(false);
        final AtomicLong adLoadedTime = new AtomicLong();
        final long adLoadStartTime = System.currentTimeMillis();

        // One-element array that lets setListener swap the listener after both anonymous classes
        // have captured it. Callbacks that fire while it is still null are dropped, not replayed.
        final InterstitialAd.InterstitialListener[] listener = new InterstitialAd.InterstitialListener[1];

        final InterstitialAd interstitialAd = new InterstitialAd() {

            @Override
            public boolean isLoaded() {
                return isLoaded.get();
            }

            @Override
            public boolean isLoading() {
                return isLoading.get();
            }

            @Override
            public boolean hasFailed() {
                return isFailed.get();
            }

            // Ready means loaded and not yet opened. After onAdLoaded this is true; after
            // onAdOpened it turns false while isDisplaying turns true.
            @Override
            public boolean isReady() {
                return isLoaded.get() && !isOpened.get();
            }

            @Override
            public boolean isDisplaying() {
                return isOpened.get();
            }

            @Override
            public boolean isClosed() {
                return hasClosed.get();
            }

            @Override
            public boolean isPlaceholder() {
                return false;
            }

            @Override
            public boolean canShow() {
                return isLoaded.get();
            }

            @Override
            public void show() {
                interstitial.show();
            }

            @Override
            public void destroy() {
                // Removes the AdListener set below, which is the object that updates these flags
                // and forwards events to listener[0].
                interstitial.setAdListener(null);
            }

            @Override
            public void dismiss() {
                // dismiss() can be reached from the caller and from onAdClosed(). The flag limits
                // the close work to the first call.
                if (!hasClosed.get()) {
                    hasClosed.set(true);
                    // The close is logged only if the user did not leave the app through the ad,
                    // so a click-out is counted as a click rather than a close.
                    closeAd(listener[0], placement, !hasLeftApplication.get(), provider.getProvider());
                }
            }

            @Override
            public void setListener(InterstitialListener interstitialListener) {
                listener[0] = interstitialListener;
            }
        };

        interstitial.setAdListener(new AdListener() {

            private String tag = provider + "Interstitial";
            private long timeToLoad;

            @Override
            public void onAdLoaded() {
                Logger.info(tag, "loaded");
                adLoadedTime.set(System.currentTimeMillis());
                // Load time in milliseconds from the wrapper's creation. For example, a start at
                // 1000 and a load at 3500 give 2500.
                timeToLoad = adLoadedTime.get() - adLoadStartTime;
                AnalyticsEvents.logAdSuccess(provider.getProvider(), placement, timeToLoad);

                isLoaded.set(true);
                isLoading.set(false);
                isFailed.set(false);
                // A fresh load clears any earlier failure and open state, so isReady() becomes
                // true.
                isOpened.set(false);

                if (listener[0] != null)
                    listener[0].onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.info(tag, "onAdFailedToLoad, errorCode: " + errorCode);
                // isLoaded is left as it was, and the preloader entry for this placement is reset.
                isFailed.set(true);
                isLoading.set(false);
                InterstitialPreloader.getInstance().reset(placement);

                AnalyticsEvents.logAdFail(provider.getProvider(), placement, errorCode);

                if (listener[0] != null)
                    listener[0].onAdFailed();
            }

            @Override
            public void onAdOpened() {
                Logger.info(tag, "onAdOpened");
                isOpened.set(true);
                AnalyticsEvents.logAdView(provider.getProvider(), placement);
            }

            @Override
            public void onAdLeftApplication() {
                // The click is logged only on the first departure, but the listener is told every
                // time.
                if (!hasLeftApplication.get())
                    AnalyticsEvents.logAdClick(provider.getProvider(), placement);
                Logger.info(tag, "onAdLeftApplication");

                hasLeftApplication.set(true);
                if (listener[0] != null)
                    listener[0].onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                Logger.info(tag, "onAdClosed");
                // Routed through dismiss() so the hasClosed guard applies whether the caller or
                // the SDK closes first.
                interstitialAd.dismiss();
            }
        });

        interstitial.loadAd(new AdRequest.Builder().build());

        AnalyticsEvents.logAdRequest(provider.getProvider(), placement);

        return interstitialAd;
    }

    /**
     * Logs the close if allowed, tells the listener if one was set, then resets the preloader
     * entry for the placement.
     */
    private void closeAd(InterstitialAd.InterstitialListener listener, String placement, boolean shouldLogClose, String provider) {
        Logger.info(provider + " Interstitial", provider + " Interstitial Dismissed");
        if (shouldLogClose) {
            AnalyticsEvents.logAdClose(provider, placement);
        }
        if (listener != null) {
            listener.onAdClosed();
        }
        InterstitialPreloader.getInstance().reset(placement);
    }

    /**
     * Every provider name falls to the default branch, so this returns the shared
     * FAILED_NATIVE_AD. The Looper setup matches fetchInterstitialAd.
     */
    public NativeAd fetchNativeAd(Context context, ProviderConfig provider, String type, String placement) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        switch (provider.getProvider().toLowerCase()) {
            default:
                return FAILED_NATIVE_AD;
        }

    }

    /**
     * As with native ads, every provider name reaches the default branch and gets
     * FAILED_BANNER_AD.
     */
    public BannerAd fetchBannerAd(Context context, ProviderConfig provider, String placement) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        switch (provider.getProvider().toLowerCase()) {
            default:
                return FAILED_BANNER_AD;
        }
    }
}
