/*
 * Factory contract that turns a WebView into a session ready to start.
 */
package omid.session;

import android.webkit.WebView;

public interface SessionCreator {

    OmidSession createSession(WebView webView);
}
