/*
 * Stand-in for the Open Measurement SDK (not served here): activation and ad sessions that keep
 * their own state and measure nothing.
 */
package com.iab.omid.library.kidoznet.adsession;

import android.webkit.WebView;

/** An HTML session context: the partner and the WebView that shows the ad. */
public class AdSessionContext {

    private AdSessionContext() {
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
            String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext();
    }
}
