/*
 * Stand-in for the Kidoz ads SDK (not served here, and its ad server cannot be reached): every
 * load reports that no ad is available.
 */
package com.kidoz.sdk.api.ui_views.interstitial;

import android.os.Handler;
import android.os.Looper;

/** An interstitial that never loads: each load ends, posted, in the listener's onNoOffers. */
public class BaseInterstitial {

    private IOnInterstitialEventListener listener;

    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onNoOffers();
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public interface IOnInterstitialEventListener {
        void onReady();

        void onOpened();

        void onClosed();

        void onNoOffers();

        void onLoadFailed();
    }
}
