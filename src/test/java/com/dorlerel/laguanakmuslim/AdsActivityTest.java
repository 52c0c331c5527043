/*
 * Checks how MainSholawatAnak picks its banner and interstitial networks from remote-config keys.
 * Host.config sets each key just before the matching load call, and the results are read back from
 * the R.id.ads layout and from clickCount.
 */
package com.dorlerel.laguanakmuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import com.google.android.gms.ads.AdView;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {
    private MainSholawatAnak main;

    @Before
    public void setUp() {
        Host.start();
        main = Robolectric.buildActivity(MainSholawatAnak.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bannerGoesIntoAdsByItsKey() {
        RelativeLayout ads = main.findViewById(R.id.ads);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // The Kidoz banner lands at index 1 after the looper idles, so the layout is not cleared
        // before this banner is added.
        Host.config("banner_ad_21", "kidoz");
        main.loadBanner();
        ShadowLooper.idleMainLooper();
        assertTrue(ads.getChildAt(1) instanceof KidozBannerView);

        Host.config("banner_ad_21", "iron");
        main.loadBanner();
        assertTrue(ads.getChildAt(0) instanceof IronSourceBannerLayout);
        ShadowLooper.idleMainLooper(); // no fill: the whole ads layout is emptied
        assertEquals(0, ads.getChildCount());

        // With "off" nothing is added, so the count stays at the 0 left by the iron no-fill.
        Host.config("banner_ad_21", "off");
        main.loadBanner();
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void interstitialsByTheirKeysFillNothingAndTheListStays() {
        assertNull(main.interstitialAd);
        assertFalse(NativeAdLoader.isLoaded());
        // Each of the three networks gets one load and three show calls, so clickCount ends at 3 x
        // 3 = 9. Since nothing fills, no activity is started and the screen stays open.
        for (String network : new String[] {"admob", "iron", "kidoz"}) {
            Host.config("load_inter_21", network, "inter_klik_21", network);
            main.loadInterstitial();
            for (int click = 0; click < 3; click++) {
                main.showInterstitial();
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(9, main.clickCount);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
