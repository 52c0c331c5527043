/*
 * Stand-in for the IronSource ads SDK (not served here, and its ad server cannot be reached):
 * every load and show reports that no ad is available.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** A banner view; it stays empty. */
public class IronSourceBannerLayout extends FrameLayout {

    private BannerListener bannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        // The size is dropped here; the SDK's banner layout keeps it.
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }
}
