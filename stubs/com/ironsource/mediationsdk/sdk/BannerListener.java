/*
 * Stand-in for the IronSource ads SDK (not served here, and its ad server cannot be reached):
 * every load and show reports that no ad is available.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Banner listener. */
public interface BannerListener {
    void onBannerAdLoaded();

    void onBannerAdClicked();

    void onBannerAdLoadFailed(IronSourceError error);

    void onBannerAdScreenPresented();

    void onBannerAdScreenDismissed();

    void onBannerAdLeftApplication();
}
