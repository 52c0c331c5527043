package omid.session;

import android.webkit.WebView;

import c.d.a.a.b.d.h;
import c.d.a.a.b.d.i;

import com.kidoz.sdk.api.general.utils.SDKLogger;

public class OmidSessionCreator implements SessionCreator {

    public static final String TAG = "b";

    public static final SessionCreator INSTANCE = new OmidSessionCreator();


    /**
     * Never returns null or throws: any failure, even an Error, yields a NoOpOmidSession, so the
     * WebView simply goes untracked.
     */
    @Override
    public OmidSession createSession(WebView webView) {
        try {
            c.d.a.a.b.a_2.a(webView.getContext().getApplicationContext());
            // Activation runs first; when b() reports failure no session is built, and every later
            // call on the result is ignored.
            if (!c.d.a.a.b.a_2.b()) {
                SDKLogger.printErrorLog(TAG, "Could not activate Omid SDK, silently ignoring further calls for this omid session");
                return new NoOpOmidSession();
            } else {
                c.d.a.a.b.d.a_2 session = c.d.a.a.b.d.a_2.a(
                        c.d.a.a.b.d.b_2.a(
                                c.d.a.a.b.d.e_2.DEFINED_BY_JAVASCRIPT,
                                c.d.a.a.b.d.g.DEFINED_BY_JAVASCRIPT,
                                h.JAVASCRIPT,
                                h.JAVASCRIPT,
                                false),
                        c.d.a.a.b.d.c_2.a(i.a("kidoznet", "8.9.0"), webView, null, ""));

                // This runs before wrapping, so every returned StatefulOmidSession holds a session
                // that already went through this call.
                session.c(webView);

                return new StatefulOmidSession(new OmidSessionWrapper(session));
            }
        } catch (Throwable throwable) {
            SDKLogger.printErrorLog(TAG, "OMService.createSession failed");
            throwable.printStackTrace();
            return new NoOpOmidSession(); // in case of such error webView is not being tracked
        }
    }
}
