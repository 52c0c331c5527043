/*
 * Stand-in for the IronSource ads SDK (not served here, and its ad server cannot be reached):
 * every load and show reports that no ad is available.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/** The SDK's static entry point. */
public class IronSource {

    /** Ad units named at initialization. */
    public enum AD_UNIT { INTERSTITIAL, BANNER }

    private static InterstitialListener interstitialListener;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }

    /** Initializes the SDK for the given ad units. */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    /** Resumes the SDK with the activity. */
    public static void onResume(Activity activity) {
    }

    /** Creates a banner view. */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Loads a banner: reports the load failure to the banner's listener. */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        post(new Runnable() {
            @Override
            public void run() {
                if (banner.getBannerListener() != null) banner.getBannerListener().onBannerAdLoadFailed(noFill());
            }
        });
    }

    /** Destroys a banner. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    /** Sets the interstitial listener. */
    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Loads an interstitial: reports the load failure to the listener set by then. */
    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(noFill());
            }
        });
    }

    /** Shows the interstitial: none is loaded, so reports the show failure to the listener set by then. */
    public static void showInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(noFill());
            }
        });
    }
}
