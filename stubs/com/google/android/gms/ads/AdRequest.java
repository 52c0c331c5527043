/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here and whose ad server
 * cannot be reached: every load reports that no ad is available, as a real no-fill does.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
