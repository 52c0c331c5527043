/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here and whose ad server
 * cannot be reached: every load reports that no ad is available, as a real no-fill does.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** No interstitial ever loads here, so no instance is handed out. */
public abstract class InterstitialAd {

    /**
     * Never ends in onAdLoaded here, unlike the SDK, which requests an ad from the network.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        LoadAdError.noFill(new LoadAdError.Callback() {
            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
