/*
 * Checks where the splash SholawatSplashOnline goes after its server check, depending on whether
 * the app is launched for the first time and whether a login is saved, and which dialog it shows
 * when the network, the SongServer or its response fails. Each splash is built with setup; the
 * test waits with Online.await until it finishes, then reads the class of the activity it started.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class SholawatSplashOnlineTest {

    private SongServer server;

    @Before
    public void startServer() throws Exception {
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
        // Login is off unless a test turns it on.
        AppConfig.loginEnabled = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String next(SholawatSplashOnline splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchChecksServerThenLaterLaunchLogsInAndGoesHome() throws Exception {
        AppConfig.loginEnabled = true; // login is offered after the first check
        SholawatSplashOnline first = Robolectric.buildActivity(SholawatSplashOnline.class).setup().get();
        Online.await(first::isFinishing);
        // A first launch with login offered goes to LoginActivity and clears the first-time flag.
        assertEquals(LoginActivity.class.getName(), next(first));

        PrefsHelper prefs = new PrefsHelper(first);
        assertFalse(prefs.getIsFirstTime());
        // Saved credentials with auto login make the next launch log in through the server and go
        // straight to the main screen, with user id "1".
        prefs.setLogin("aisyah@example.com", "rahasia");
        prefs.setIsAutoLogin(true);
        SholawatSplashOnline later = Robolectric.buildActivity(SholawatSplashOnline.class).setup().get();
        Online.await(later::isFinishing);
        assertEquals(SholawatOnlineMain.class.getName(), next(later));
        assertTrue(AppConfig.userLoggedIn);
        assertEquals("1", AppConfig.loggedInUser.getId());
    }

    @Test
    public void failedChecksShowTheirDialogs() throws Exception {
        // With Online.network(false) the splash shows the no-internet dialog.
        Online.network(false);
        SholawatSplashOnline splash = Robolectric.buildActivity(SholawatSplashOnline.class).setup().get();
        AlertDialog dialog = Online.dialog();
        assertEquals(splash.getString(R.string.no_internet), Online.title());
        // try again once the network is back goes on to the main screen
        Online.network(true);
        // The negative button retries the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Online.await(splash::isFinishing);
        assertEquals(SholawatOnlineMain.class.getName(), next(splash));

        // The first-time flag is set again so the next splash checks the server, which is now
        // stopped.
        new PrefsHelper(splash).setIsFirstTime(true);
        server.stop();
        splash = Robolectric.buildActivity(SholawatSplashOnline.class).setup().get();
        // Waits for a dialog other than the one from the earlier splash.
        Online.await(() -> Online.dialog() != dialog);
        assertEquals(splash.getString(R.string.server_error), Online.title());
        // The server-error dialog offers its negative button.
        assertEquals(View.VISIBLE, Online.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        AlertDialog serverError = Online.dialog();
        HttpServer refusing = Online.refusing();
        splash = Robolectric.buildActivity(SholawatSplashOnline.class).setup().get();
        Online.await(() -> Online.dialog() != serverError);
        refusing.stop(0);
        // While Online.refusing runs, the splash shows the unauthorised-access dialog without a
        // negative button, and its positive button finishes the splash.
        assertEquals(splash.getString(R.string.error_unauth_access), Online.title());
        assertEquals(View.GONE, Online.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Online.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Online.await(splash::isFinishing);
    }
}
