/*
 * Stand-in for the IronSource ads SDK (obfuscated names as the app calls them; not served here,
 * and its ad server cannot be reached): every load and show reports that no ad is available.
 */
package c.e.d;

import android.app.Activity;
import android.widget.FrameLayout;

import c.e.d.s1.a_2;

/** A banner view; it stays empty. */
public class i0 extends FrameLayout {

    private a_2 bannerListener;

    i0(Activity activity, b0 size) {
        super(activity);
    }

    public void setBannerListener(a_2 listener) {
        bannerListener = listener;
    }

    public a_2 getBannerListener() {
        return bannerListener;
    }
}
