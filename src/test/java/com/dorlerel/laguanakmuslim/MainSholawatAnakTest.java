/*
 * Exercises the launch path and the main list screen under Robolectric. The splash hands off to
 * MainSholawatAnak exactly once. List taps open PlaySholawat at the tapped row and count toward
 * interstitials. The rate, share, more and server buttons start the expected intents.
 * Remote-config values hide the server entry and show a house-ads page, and back opens an exit
 * dialog. Started intents are read back from the activity's shadow.
 */
package com.dorlerel.laguanakmuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainSholawatAnakTest {

    /** The list screen with remote-config values set right after each of its own setups. */
    public static class Configured extends MainSholawatAnak {
        @Override
        public void setupRemoteConfig() {
            super.setupRemoteConfig();
            Host.config("klik_main", "3", "server_stat", "off", "darurat_ads", "show", "darurat_url", "about:blank");
        }
    }

    @Before
    public void setUp() {
        // Starts the providers and media shadows before any activity is built, in every test.
        Host.start();
    }

    private MainSholawatAnak main() {
        return Robolectric.buildActivity(MainSholawatAnak.class).setup().get();
    }

    /**
     * Each call takes the oldest started intent not yet read, so consecutive calls walk the
     * intents in order, and null means none is left.
     */
    private Intent next(MainSholawatAnak main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void launchSpinsSplashThenOpensMainOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash title uses a non-default typeface and its image animation repeats forever.
        assertNotEquals(Typeface.DEFAULT, ((TextView) splash.findViewById(R.id.sekar)).getTypeface());
        assertEquals(Animation.INFINITE, splash.findViewById(R.id.splash_image).getAnimation().getRepeatCount());
        // Four seconds of looper time lets the splash's delayed start run. A second read returning
        // null shows main was started only once.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(MainSholawatAnak.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rowTapCountsTowardInterstitialAndOpensPlayerAtRow() {
        MainSholawatAnak main = main();
        ListView list = main.findViewById(R.id.list);
        assertEquals(36, list.getAdapter().getCount());
        // Row 5 is built straight from the adapter, not taken from the list's laid-out children.
        View row = list.getAdapter().getView(5, null, list);
        assertEquals("Ya Habibal Qolbi", ((TextView) row.findViewById(R.id.judul)).getText().toString());
        assertEquals("stop", ((TextView) row.findViewById(R.id.tvdesc)).getText().toString());
        assertEquals(R.drawable.stopbutton, shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        // Three taps start three player intents, each with position 5, and raise clickCount from 0
        // to 3.
        for (int tap = 1; tap <= 3; tap++) {
            list.performItemClick(row, 5, 5);
            Intent play = next(main);
            assertEquals(PlaySholawat.class.getName(), play.getComponent().getClassName());
            assertEquals(5, play.getIntExtra("position", -1));
        }
        assertEquals(3, main.clickCount);
    }

    @Test
    public void rateShareMoreAndServerEntry() {
        MainSholawatAnak main = main();
        // With default config the house-ads block starts gone.
        assertEquals(View.GONE, main.findViewById(R.id.house_ads).getVisibility());
        main.findViewById(R.id.rateatas).performClick();
        Intent rate = next(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorlerel.laguanakmuslim", rate.getDataString());

        main.findViewById(R.id.share).performClick();
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dorlerel.laguanakmuslim"));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.rl_server).performClick();
        assertEquals("com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatSplashOnline",
                next(main).getComponent().getClassName());

        // A fresh activity is built because the "more" button finishes the screen it is on.
        main = main();
        main.findViewById(R.id.more).performClick();
        Intent more = next(main);
        assertEquals(AppLain.class.getName(), more.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // AppLain is built from the captured intent. Its first content child is the WebView, whose
        // loaded URL should be a store developer page.
        AppLain appLain = Robolectric.buildActivity(AppLain.class, more).setup().get();
        WebView store = (WebView) ((ViewGroup) appLain.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(store).getLastLoadedUrl().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void serverOffHidesEntryAndHouseAdsShowLoadsPage() {
        // With server_stat off the server entry is gone. darurat_ads set to show makes house_ads
        // visible and loads darurat_url into webView1.
        MainSholawatAnak main = Robolectric.buildActivity(Configured.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.rl_server).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.house_ads).getVisibility());
        assertEquals("about:blank", shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void backOpensExitDialog() {
        MainSholawatAnak main = main();
        // Idled first, so posts made during setup have run before back is pressed.
        ShadowLooper.idleMainLooper();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No native ad loads in tests, so the dialog's native slot stays gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.native_view).getVisibility());
        // Rate opens the store page and cancel dismisses the dialog. The close button is only
        // checked for a listener, so its action is not run here.
        dialog.findViewById(R.id.button_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorlerel.laguanakmuslim", next(main).getDataString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.close_button).hasOnClickListeners());
    }
}
