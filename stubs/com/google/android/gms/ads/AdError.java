/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here and whose ad server
 * cannot be reached: every load reports that no ad is available, as a real no-fill does.
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
