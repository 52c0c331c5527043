/*
 * Stand-in for the Kidoz ads SDK (not served here, and its ad server cannot be reached): every
 * load reports that no ad is available.
 */
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;

/** A banner view that stays empty: each load ends, posted, in the listener's onBannerNoOffers. */
public class KidozBannerView extends FrameLayout {

    private KidozBannerListener listener;

    public KidozBannerView(Activity activity) {
        super(activity);
    }

    public void setKidozBannerListener(KidozBannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onBannerNoOffers();
            }
        });
    }

    public void show() {
    }
}
