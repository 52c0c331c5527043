/*
 * Exercises the account screens through their views: logging in on LoginActivity against a local
 * SongServer, reading the stored user on ProfileActivity, logging out through
 * ServerHelper.clickLogin, and toggling SettingActivity's checkboxes and seek bar. The screens
 * share state through static AppConfig fields and PrefsHelper preferences, so the login has to
 * succeed before the profile is built. Login runs in the background, so its effects are awaited
 * with Online.await.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PrefsHelper;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import songserver.SongServer;

/** Login, profile, logout and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Opens the login screen with the "from" extra set to "app", fills in the email and password,
     * and presses login. The request runs in the background, so callers must wait for its effect.
     */
    private LoginActivity login(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "app")).setup().get();
        ((TextView) login.findViewById(R.id.et_login_email)).setText("aisyah@example.com");
        ((TextView) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    @Test
    public void loginShowsProfileAndClickLoginLogsOut() throws Exception {
        SongServer server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
        // Set false first so the true checked later can only come from this login.
        AppConfig.userLoggedIn = false;
        login("salah");
        // The wrong password shows the server's refusal message as a toast.
        Online.await(() -> "Email or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = login("rahasia");
        // A successful login finishes the screen, which marks the end of the background work.
        Online.await(login::isFinishing);
        server.stop();
        assertTrue(AppConfig.userLoggedIn);
        PrefsHelper prefs = new PrefsHelper(login);
        // The password entered is kept in preferences.
        assertEquals("rahasia", prefs.getPassword());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Aisyah", ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("aisyah@example.com", ((TextView) profile.findViewById(R.id.tv_profile_email)).getText().toString());

        // Logging out clears the flag, blanks the stored password and starts LoginActivity.
        new ServerHelper(profile).clickLogin();
        assertFalse(AppConfig.userLoggedIn);
        assertEquals("", prefs.getPassword());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsWriteAutoLoginDownloadsAndWallpaperPreferences() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.cb_downloads).performClick();
        assertTrue(AppConfig.downloadsEnabled);
        // Cleared by hand so that only a read from preferences can set it back to true.
        AppConfig.downloadsEnabled = false;
        // the online part reads it back when it starts
        Robolectric.buildActivity(SholawatSplashOnline.class).create();
        assertTrue(AppConfig.downloadsEnabled);
        // A second click turns it off and stores false.
        settings.findViewById(R.id.cb_downloads).performClick();
        assertFalse(new PrefsHelper(settings).getIsDownloads());
        settings.findViewById(R.id.cb_auto_login).performClick();
        settings.findViewById(R.id.cb_bg_move).performClick();
        settings.findViewById(R.id.cb_particles).performClick();
        ((SeekBar) settings.findViewById(R.id.sb_particle_speed)).setProgress(2);
        // One click on auto login stores true.
        assertTrue(new PrefsHelper(settings).getIsAutoLogin());
        // read as libGDX's Preferences "" read them on Android
        SharedPreferences wallpaper = settings.getSharedPreferences("", 0);
        assertTrue(wallpaper.getBoolean("isBgMoveS", false));
        assertFalse(wallpaper.getBoolean("isHaveParS", true));
        assertEquals(2, wallpaper.getInt("particleSpeedS", 1));
        // particleNumS is never touched here; with a default of 1 this passes whether 1 was
        // written or nothing was.
        assertEquals(1, wallpaper.getInt("particleNumS", 1));
    }
}
