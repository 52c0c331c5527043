/*
 * Builds a tracking session for a WebView. It activates Omid with the application context, then
 * creates an HTML ad session whose creative type, impression type and both owners are left to the
 * page's JavaScript. It registers the WebView and wraps the session so start and finish are
 * order-checked. An inactive SDK or any thrown Throwable yields a no-op session instead, so
 * callers always get a non-null session.
 */
package omid.session;

import android.webkit.WebView;

import com.iab.omid.library.kidoznet.Omid;
import com.iab.omid.library.kidoznet.adsession.AdSession;
import com.iab.omid.library.kidoznet.adsession.AdSessionConfiguration;
import com.iab.omid.library.kidoznet.adsession.AdSessionContext;
import com.iab.omid.library.kidoznet.adsession.CreativeType;
import com.iab.omid.library.kidoznet.adsession.ImpressionType;
import com.iab.omid.library.kidoznet.adsession.Owner;
import com.iab.omid.library.kidoznet.adsession.Partner;

import com.kidoz.sdk.api.general.utils.SDKLogger;

public class OmidSessionCreator implements SessionCreator {

    public static final String TAG = "b";

    /**
     * Holds no fields, so this one instance can be shared across WebViews.
     */
    public static final SessionCreator INSTANCE = new OmidSessionCreator();


    @Override
    public OmidSession createSession(WebView webView) {
        try {
            Omid.activate(webView.getContext().getApplicationContext());
            // Activation runs first; when isActive() reports failure no session is built, and every
            // later call on the result is ignored.
            if (!Omid.isActive()) {
                SDKLogger.printErrorLog(TAG, "Could not activate Omid SDK, silently ignoring further calls for this omid session");
                return new NoOpOmidSession();
            } else {
                AdSession session = AdSession.createAdSession(
                        AdSessionConfiguration.createAdSessionConfiguration(
                                CreativeType.DEFINED_BY_JAVASCRIPT,
                                ImpressionType.DEFINED_BY_JAVASCRIPT,
                                Owner.JAVASCRIPT,
                                Owner.JAVASCRIPT,
                                false),
                        AdSessionContext.createHtmlAdSessionContext(Partner.createPartner("kidoznet", "8.9.0"), webView, null, ""));

                // Registration happens before the session is returned, so it is already in place
                // when a caller invokes start.
                session.registerAdView(webView);

                return new StatefulOmidSession(new OmidSessionWrapper(session));
            }
        } catch (Throwable throwable) {
            SDKLogger.printErrorLog(TAG, "OMService.createSession failed");
            throwable.printStackTrace();
            return new NoOpOmidSession(); // in case of such error webView is not being tracked
        }
    }
}
