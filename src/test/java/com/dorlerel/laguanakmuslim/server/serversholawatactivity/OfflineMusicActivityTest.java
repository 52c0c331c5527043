/*
 * Drives OfflineMusicActivity's three tabs (albums, artists and playlists) against DeviceMusic
 * registered as the "media" provider, and follows taps into the album, artist and playlist song
 * screens. Loads run off the main thread, so row repeatedly drains the main looper, lays out the
 * list and searches for a row by its text. tap sends a down and up pair to the RecyclerView, and
 * follow builds whatever activity the last started intent names. The static AppConfig lists are
 * cleared before each test so that one test's loads cannot satisfy another.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineMusicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
        // Picasso finds its context through this provider when rows load their art.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The screens' MediaStore queries under the "media" authority reach DeviceMusic.
        Robolectric.buildContentProvider(DeviceMusic.class).create("media");
        // the tabs keep what they loaded for the process
        AppConfig.deviceAlbums.clear();
        AppConfig.deviceArtists.clear();
    }

    /** The row of the list that shows text, after letting pending work finish. */
    private static View row(RecyclerView list, String text) throws InterruptedException {
        // Up to 100 rounds 20 ms apart, about two seconds, before failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Without a layout pass, the RecyclerView creates no child views for newly loaded
            // items, so there would be nothing to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (hasText(list.getChildAt(c), text)) {
                    return list.getChildAt(c);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters only, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A user's tap on a row of a list that takes taps through RecyclerItemTouchListener. */
    private static void tap(View row) {
        // The row's parent must be the RecyclerView, which holds for views returned by row.
        RecyclerView list = (RecyclerView) row.getParent();
        // The centre of the row in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, so the pair reads as a tap and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts the activity the last tap asked for, checking which it is. */
    private <T extends Activity> T follow(Class<T> type) {
        // Takes the intent off the application's queue, so each started activity can be followed
        // only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from that intent so its extras reach the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theTabsLoadWhenShownAndADeviceAlbumOrArtistOpensItsSongsWhichPlayFromTheirFiles() throws Exception {
        // visible() attaches the window, which the tabs need before they load.
        OfflineMusicActivity library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().visible().get();
        tap(row(library.findViewById(R.id.rv_albums), "Album Malam"));
        SholawatByOffline album = follow(SholawatByOffline.class);
        RecyclerView songs = album.findViewById(R.id.rv_song_by_cat);
        // Song rows answer a plain click, unlike the album and artist rows.
        row(songs, "Lagu Malam").performClick();
        // Album Malam holds only Lagu Malam.
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("action.ACTION_PLAY", shadowOf(app).getNextStartedService().getAction());
        assertTrue(AppConfig.queueOnline);
        // The queued song's URL is the file path from the _data column.
        assertEquals("/sdcard/Music/malam.wav", AppConfig.songs.get(AppConfig.queuePosition).getUrl());

        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(1).select();
        tap(row(library.findViewById(R.id.rv_cat), "Ahmad"));
        songs = follow(SholawatByOffline.class).findViewById(R.id.rv_song_by_cat);
        row(songs, "Lagu Pagi");
        // Ahmad has only Lagu Pagi.
        assertEquals(1, songs.getAdapter().getItemCount());
    }

    @Test
    public void anOfflinePlaylistOpensAndDeviceSongsArePickedIntoIt() throws Exception {
        PlaylistStore store = new PlaylistStore(app);
        store.addPlaylist("Daring", true);
        // Only the playlist added with false shows in this tab, so the count below is 1.
        store.addPlaylist("Favorit", false);
        OfflineMusicActivity library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().visible().get();
        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView playlists = library.findViewById(R.id.rv_myplaylist);
        row(playlists, "Favorit").performClick();
        assertEquals(1, playlists.getAdapter().getItemCount());

        SholawatByOFFPlaylistActivity screen = follow(SholawatByOFFPlaylistActivity.class);
        screen.findViewById(R.id.button_add_songs).performClick();
        // The add button opens the song picker as a dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        row((RecyclerView) picker.findViewById(R.id.rv_select), "Lagu Pagi").findViewById(R.id.ll_select).performClick();
        picker.findViewById(R.id.button_select_add).performClick();
        row((RecyclerView) screen.findViewById(R.id.rv_off_playlist), "Lagu Pagi");
        // The picked song is saved into the stored playlist as well as shown.
        assertEquals("Lagu Pagi", store.loadPlaylists(false).get(0).getSongs().get(0).getTitle());
    }

    /** A MediaStore that answers no cursor. */
    public static class NoMediaStore extends DeviceMusic {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }
    }

    @Test
    public void theAlbumsTabTellsNoAlbumsWhenTheMediaStoreAnswersNothing() throws Exception {
        // Registered after setUp's DeviceMusic under the same authority; the test relies on
        // queries reaching this provider.
        Robolectric.buildContentProvider(NoMediaStore.class).create("media");
        OfflineMusicActivity library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().visible().get();
        View empty = ((View) library.findViewById(R.id.rv_albums).getParent()).findViewById(R.id.fl_empty);
        Online.await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAlbumsTabsLoadStillRunsWhenTheScreenIsLeftFirst() {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks now land in loads instead of running.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The screen is destroyed before any load has run.
        Robolectric.buildActivity(OfflineMusicActivity.class).setup().visible().pause().stop().destroy();
        loads.forEach(Runnable::run);
        // Running the loads afterwards still stores both device albums.
        assertEquals(2, AppConfig.deviceAlbums.size());
    }

    @Test
    public void aTabWhoseViewIsMadeAgainShowsItsListAgain() throws Exception {
        OfflineMusicActivity library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().visible().get();
        ViewPager pager = library.findViewById(R.id.viewpager);
        row(library.findViewById(R.id.rv_albums), "Album Malam");
        // the third tab takes the first one's view away (at once: a smooth scroll is not drawn here)
        pager.setCurrentItem(2, false);
        // Coming back rebuilds the first tab's view, which must show the list again.
        pager.setCurrentItem(0, false);
        row(library.findViewById(R.id.rv_albums), "Album Malam");

        // the artists tab, always next to the one shown, made again as the pager does it
        pager.setCurrentItem(1, false);
        row(library.findViewById(R.id.rv_cat), "Ahmad");
        FragmentManager fragments = library.getSupportFragmentManager();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this is the artists tab.
        Fragment artists = fragments.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        fragments.beginTransaction().detach(artists).commitNow();
        // Detaching then attaching destroys and recreates the fragment's view while keeping the
        // same fragment.
        fragments.beginTransaction().attach(artists).commitNow();
        row(library.findViewById(R.id.rv_cat), "Ahmad");
    }

    @Test
    public void aPlaylistAddedOnAnotherScreenShowsWhenTheLibraryComesBack() {
        // Not made visible, and no rows are awaited; only the list's visibility and count are
        // checked.
        ActivityController<OfflineMusicActivity> library = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        ((TabLayout) library.get().findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView playlists = library.get().findViewById(R.id.rv_myplaylist);
        // With no playlists stored, the list is hidden.
        assertEquals(View.GONE, playlists.getVisibility());
        new PlaylistStore(app).addPlaylist("Favorit", false);
        // Coming back to the foreground reads the stored playlists again.
        library.pause().resume();
        assertEquals(View.VISIBLE, playlists.getVisibility());
        assertEquals(1, playlists.getAdapter().getItemCount());
    }
}
