/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here and whose ad server
 * cannot be reached: every load reports that no ad is available, as a real no-fill does.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
