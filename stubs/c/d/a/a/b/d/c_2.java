/*
 * Stand-in for the Open Measurement SDK (obfuscated names as the app calls them; not served here):
 * activation and ad sessions that keep their own state and measure nothing.
 */
package c.d.a.a.b.d;

import android.webkit.WebView;

/** An HTML session context: the partner and the WebView that shows the ad. */
public class c_2 {

    private c_2() {
    }

    public static c_2 a(i partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new c_2();
    }
}
