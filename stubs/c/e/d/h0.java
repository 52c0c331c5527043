/*
 * Stand-in for the IronSource ads SDK (obfuscated names as the app calls them; not served here,
 * and its ad server cannot be reached): every load and show reports that no ad is available.
 */
package c.e.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import c.e.d.p1.c_2;
import c.e.d.s1.l;

/** The SDK's static entry point. */
public class h0 {

    /** Ad units named at initialization. */
    public enum a_2 { INTERSTITIAL, BANNER }

    private static l interstitialListener;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static c_2 noFill() {
        return new c_2(509, "No ads to show");
    }

    /** Initializes the SDK for the given ad units. */
    public static void c(Activity activity, String appKey, a_2... adUnits) {
    }

    /** Resumes the SDK with the activity. */
    public static void i(Activity activity) {
    }

    /** Creates a banner view. */
    public static i0 a(Activity activity, b0 size) {
        return new i0(activity, size);
    }

    /** Loads a banner: reports the load failure to the banner's listener. */
    public static void e(final i0 banner) {
        post(new Runnable() {
            @Override
            public void run() {
                if (banner.getBannerListener() != null) banner.getBannerListener().b(noFill());
            }
        });
    }

    /** Destroys a banner. */
    public static void b(i0 banner) {
    }

    /** Sets the interstitial listener. */
    public static void l(l listener) {
        interstitialListener = listener;
    }

    /** Loads an interstitial: reports the load failure to the listener set by then. */
    public static void h() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) interstitialListener.a(noFill());
            }
        });
    }

    /** Shows the interstitial: none is loaded, so reports the show failure to the listener set by then. */
    public static void p() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) interstitialListener.g(noFill());
            }
        });
    }
}
