/*
 * Drives the main screen SholawatOnlineMain: drawer navigation, account items that depend on the
 * login flags, the order in which back closes things, dashboard tabs, the player panel, an offline
 * start and the home server-error panel. Setup starts a SongServer, registers Picasso's provider
 * and sets the ad and login fields; tests that need other login flags change them before open
 * builds the activity. select and settle idle the main looper after each action so that posted
 * fragment changes and slides have finished before assertions run, and started reads the class of
 * the next activity the screen launched.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dorlerel.laguanakmuslim.AdsActivity;
import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.MainSholawatAnak;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.Ui;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.DownloadSongTest;
import com.dorlerel.laguanakmuslim.server.serverutil.EncryptedSongStoreTest;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.sun.net.httpserver.HttpServer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class SholawatOnlineMainTest {

    private SongServer server;
    private ActivityController<SholawatOnlineMain> controller;
    private SholawatOnlineMain main;

    @Before
    public void startServer() throws Exception {
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
        Host.start();
        // Registers Picasso's content provider, which Picasso.get() uses for its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AdsActivity.adSdk = "admob";
        AppConfig.loginEnabled = false;
        AppConfig.userLoggedIn = false;
    }

    @After
    public void stopServer() {
        // The controller is paused and stopped after each test.
        controller.pause().stop();
        server.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(SholawatOnlineMain.class).setup();
        main = controller.get();
        // Runs work the screen posted while it was created, such as its first fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int id) {
        // Calls the listener directly with the menu item, as a tap on the drawer item would.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends a slide of the drawer or the panel, which drawing would step through. */
    private void settle(ViewGroup view) {
        // Moves the clock a second ahead and then calls computeScroll by hand, since no drawing
        // runs in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        view.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // Each call consumes the next recorded activity start, so the result belongs to the last
        // action taken.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** The screen shown under its title, which the action bar shows. */
    private void assertShows(int title) {
        // Each screen's fragment is tagged with the same title text the action bar shows.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(title)));
        assertEquals(main.getString(title), main.getSupportActionBar().getTitle());
    }

    @Test
    public void drawerOpensEachScreen() {
        open();
        Menu menu = main.navigationView.getMenu();
        // With loginEnabled false the login, profile and suggest items are hidden.
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertFalse(menu.findItem(R.id.nav_suggest).isVisible());
        // the dashboard shows its home tab under the tab's title
        assertShows(R.string.home);
        // Pairs of drawer item and expected title; the list ends with home to check the way back
        // to it.
        int[][] screens = {{R.id.nav_playlist, R.string.playlist}, {R.id.nav_albums, R.string.albums},
                {R.id.nav_artist, R.string.artist}, {R.id.nav_myplaylist, R.string.myplaylist},
                {R.id.nav_allsongs, R.string.all_songs}, {R.id.nav_favourite, R.string.favourite},
                {R.id.nav_home, R.string.home}};
        for (int[] screen : screens) {
            select(screen[0]);
            assertShows(screen[1]);
        }
        select(R.id.nav_downloads);
        // Downloads first asks for a permission with request code 1; the grant is then answered by
        // hand and only after that is the downloads screen shown.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(R.string.downloads);
        select(R.id.nav_music_library);
        // Music library and settings start activities rather than swapping in a fragment.
        assertEquals(OfflineMusicActivity.class.getName(), started());
        select(R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), started());
    }

    @Test
    public void accountItemsShowOnlyWithLogging() {
        AppConfig.loginEnabled = true;
        AppConfig.userLoggedIn = true;
        open();
        Menu menu = main.navigationView.getMenu();
        // Logged in, the login item is titled logout.
        assertEquals(main.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        select(R.id.nav_profile);
        assertEquals(ProfileActivity.class.getName(), started());
        select(R.id.nav_suggest);
        assertEquals(SholawatSuggest.class.getName(), started());
        select(R.id.nav_login);
        // Choosing logout starts LoginActivity and clears the logged-in flag.
        assertEquals(LoginActivity.class.getName(), started());
        assertFalse(AppConfig.userLoggedIn);
    }

    @Test
    public void backClosesDrawerDialogPanelScreenThenLeaves() {
        open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Back closes, in turn, the drawer, a shown dialog, an expanded panel and a screen other
        // than home, and only then leaves.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The screen's dialog field is set directly to a shown dialog.
        main.dialog = new Dialog(main);
        main.dialog.show();
        main.onBackPressed();
        assertFalse(main.dialog.isShowing());
        main.slidingPanel.setPanelState(PanelState.EXPANDED);
        settle(main.slidingPanel);
        main.onBackPressed();
        settle(main.slidingPanel);
        assertEquals(PanelState.COLLAPSED, main.slidingPanel.getPanelState());
        select(R.id.nav_albums);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from albums returns to home with no back stack entries and without finishing.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());
        // Back at home sends ACTION_STOP to the player, starts MainSholawatAnak and finishes.
        main.onBackPressed();
        assertEquals("action.ACTION_STOP", shadowOf(main).getNextStartedService().getAction());
        assertEquals(MainSholawatAnak.class.getName(), started());
        assertTrue(main.isFinishing());
    }

    @Test
    public void seeAllHidesHomeAndBackShowsItAgain() {
        open();
        // The dashboard fragment is tagged with the dashboard string, while its home tab's title
        // is home.
        Fragment dashboard = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.dashboard));
        // home's "see all" of the artists
        main.findViewById(R.id.tv_home_artist_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(R.string.artist);
        // See all hides the dashboard rather than removing it, so back can show it again with the
        // home title and checked item.
        assertTrue(dashboard.isHidden());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dashboard.isHidden());
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
        assertEquals(R.id.nav_home, main.navigationView.getCheckedItem().getItemId());
    }

    @Test
    public void dashboardBarSwitchesTabsAndCentreOpensMusicLibrary() {
        open();
        // The bar's buttons are its children by index, with the centre button at index 2.
        ViewGroup bar = main.findViewById(R.id.space);
        // the bar: home, recent, centre button, categories, latest
        int[][] tabs = {{1, R.string.recently_played}, {3, R.string.categories}, {4, R.string.latest}, {0, R.string.home}};
        for (int[] tab : tabs) {
            bar.getChildAt(tab[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShows(tab[1]);
        }
        // home's "see all" of the recent songs switches the bar to its recent tab
        main.findViewById(R.id.tv_home_recent_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(R.string.recently_played);
        bar.getChildAt(2).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), started());
    }

    @Test
    public void offlineStartPlaysADownloadFromItsFile() throws Exception {
        // A song is downloaded to its encrypted file before the screen opens with
        // Online.network(false).
        EncryptedSongStoreTest.download(server, DownloadSongTest.song(server));
        Online.network(false);
        open();
        main.findViewById(R.id.iv_player_play).performClick();
        // Robolectric only records a started service, so the test builds PlayerService itself from
        // the intent the play button sent.
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        Ui.waitFor(() -> PlayerService.exoPlayer.isPlaying());
        // Destroyed so the static player does not outlive the test.
        player.destroy();
    }

    @Test
    public void panelStepsRoundTheQueueAndShowsTheSongPlaying() {
        open();
        AppConfig.songs.clear();
        for (String id : new String[]{"1", "2"}) {
            // Two songs with ids "1" and "2"; their URLs are not played, since only the position
            // and the sent intent are checked.
            AppConfig.songs.add(new SongDetail(id, "1", "Doa", "Anak Sholeh", server.apiUrl(), "", server.apiUrl(),
                    "Lagu " + id, "00:01", "", "0", "0", "0", "0"));
        }
        AppConfig.queuePosition = 0;
        // Previous at position 0 wraps to the last song, index 1, and next from there wraps back
        // to 0.
        main.findViewById(R.id.iv_player_previous).performClick();
        assertEquals(1, AppConfig.queuePosition);
        assertEquals("action.ACTION_PLAY", shadowOf(main).getNextStartedService().getAction());
        main.findViewById(R.id.iv_player_next).performClick();
        assertEquals(0, AppConfig.queuePosition);
        // PlayerService's event once the song plays
        EventBusProvider.getBus().postSticky(new SongEntry("1", "Lagu 1", "", "", "Anak Sholeh"));
        // Idling delivers the sticky event to the screen on the main thread, which then shows its
        // title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lagu 1", ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
        // Removed so the sticky event does not reach later tests.
        EventBusProvider.getBus().removeAllStickyEvents();
    }

    @Test
    public void homeShowsAServerErrorWithItsRetryButton() throws Exception {
        // Online.refusing is started before the screen opens and stopped at the end; meanwhile
        // home is expected to show the server-error panel.
        HttpServer refusing = Online.refusing();
        open();
        View empty = main.findViewById(R.id.fl_empty);
        // Waits until the panel's retry button is shown before reading its message.
        Online.await(() -> empty.findViewById(R.id.btn_empty_try).isShown());
        assertEquals(main.getString(R.string.err_server), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());
        refusing.stop(0);
    }
}
