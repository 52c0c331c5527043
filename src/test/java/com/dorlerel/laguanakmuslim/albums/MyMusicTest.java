/*
 * Drives the online main screen's My music areas (own playlists, favourites and recently played
 * songs) through real taps, popup menus and dialogs under Robolectric. Each test seeds the
 * playlist store directly, opens a screen with show, works its rows with tap and the popup helpers
 * (shown, find, item, choose), then checks adapter counts, the store, toasts and the intents the
 * app starts. A play is checked through the ACTION_PLAY service intent together with the queue the
 * app writes into AppConfig.songs and AppConfig.queuePosition. The song server is started once and
 * kept for the class, while setUp resets the AppConfig fields and builds a fresh
 * SholawatOnlineMain before every test.
 */
package com.dorlerel.laguanakmuslim.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.AdsActivity;
import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.Ui;
import com.dorlerel.laguanakmuslim.adapter.RecentSongAdapter;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByMyPlaylist;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import songserver.SongServer;

/** The My music screens, reached from the online part's main screen. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    /**
     * Built on the Robolectric application, so playlists seeded here and changes made through the
     * screens are read back through the same store in the assertions.
     */
    private final PlaylistStore store = new PlaylistStore(RuntimeEnvironment.getApplication());
    private SholawatOnlineMain host;

    /**
     * Static and started lazily in setUp, so one server instance answers every test of this class.
     */
    private static SongServer server;

    /** A song as the song server stand-in gives it (its files served by it). */
    public static SongDetail song(String id) {
        // The file URLs come from the API URL: "api.php" is replaced by "files/", so a URL ending
        // in /api.php gives /files/tone-b.wav for the audio and /files/song.png for both images.
        // This needs setUp to have started the server. The title "Song " + id is the text that the
        // filter queries such as "song 2" match.
        String base = server.apiUrl().replace("api.php", "files/");
        return new SongDetail(id, "1", "Doa", "Anak Sholeh", base + "tone-b.wav", base + "song.png", base + "song.png",
                "Song " + id, "00:01", "", "1", "4", "10", "2");
    }

    @Before
    public void setUp() throws Exception {
        // Only the first setUp of the class starts the server; later tests reuse it.
        if (server == null) {
            server = SongServer.start();
        }
        Host.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The settings are written before the activity is built, so the screen is created with
        // them already in place. queueSource is cleared so that the favourites test's later check
        // for "fav" shows that the favourites screen set it.
        AppConfig.apiUrl = server.apiUrl();
        AdsActivity.adSdk = "admob";
        AppConfig.queueSource = "";
        host = Robolectric.buildActivity(SholawatOnlineMain.class).setup().get();
    }

    /** Opens the screen from the drawer item (0: the dashboard bar's recent tab) and gives its list. */
    private RecyclerView show(int drawerItem, int listId) {
        // Idling first lets the activity's pending main-thread work finish. For 0, the second
        // child of R.id.space (index 1) is clicked. The second idle runs the screen switch so that
        // the list id can be found afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        if (drawerItem == 0) {
            ((ViewGroup) host.findViewById(R.id.space)).getChildAt(1).performClick();
        } else {
            host.onNavigationItemSelected(host.navigationView.getMenu().findItem(drawerItem));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(listId);
    }

    /** Clicks the view with the given id in the row at position of a list. */
    static void tap(RecyclerView list, int position, int viewId) {
        shadowOf(Looper.getMainLooper()).idle();
        // Without a measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. The 4000-pixel height leaves room for
        // every row these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** The list of the popup menu last shown. */
    static ListView shown() {
        // The popup's content can be wrapped in containers, so the first child is followed down
        // until a ListView is reached.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    /** The position of the shown menu's item with that id; -1 when it is not shown. */
    static int find(int id) {
        // Linear scan of the popup's adapter, comparing each MenuItem's id.
        for (int i = 0; i < shown().getAdapter().getCount(); i++) {
            if (((MenuItem) shown().getAdapter().getItem(i)).getItemId() == id) {
                return i;
            }
        }
        return -1;
    }

    static MenuItem item(int id) {
        // Gives null when the option is not in the menu, which lets a test assert that an option
        // is hidden.
        return find(id) < 0 ? null : (MenuItem) shown().getAdapter().getItem(find(id));
    }

    static void choose(int id) {
        // Clicks by adapter position with no view. The idle then runs the work the menu action
        // posts to the main looper.
        shown().performItemClick(null, find(id), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class QueueWatcher {
        int changes;

        @Subscribe
        public void onQueueChanged(PlaylistSongs queue) {
            changes++;
        }
    }

    /** Taps the row at position and returns the song the player was asked to play. */
    private SongDetail play(RecyclerView list, int position, android.app.Activity activity) {
        // getNextStartedService consumes one started intent, so each play call checks the start
        // caused by its own tap. The returned song is read from the queue the app built, at the
        // position it chose.
        tap(list, position, R.id.ll_songlist);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("action.ACTION_PLAY", started.getAction());
        return AppConfig.songs.get(AppConfig.queuePosition);
    }

    @Test
    public void myPlaylistsAddOpenPlayAndRemove() {
        // Playlist "Pagi" holds songs 1 and 2, in that order.
        store.addSongToPlaylist(store.addPlaylist("Pagi", true).get(0).getId(), song("1"));
        store.addSongToPlaylist(store.loadPlaylists(true).get(0).getId(), song("2"));
        RecyclerView grid = show(R.id.nav_myplaylist, R.id.rv_myplaylist);

        // The add dialog creates "Malam", which becomes the grid's second cell and the store's
        // second playlist.
        host.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Malam");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertEquals("Playlist added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Malam", store.loadPlaylists(true).get(1).getName());

        // Robolectric only records the started activity, so the playlist screen is built by hand
        // from the captured intent, which carries the PlaylistSongs under "serveritem".
        tap(grid, 0, R.id.ll_myplaylist);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("Pagi", ((PlaylistSongs) open.getSerializableExtra("serveritem")).getName());
        SholawatByMyPlaylist screen = Robolectric.buildActivity(SholawatByMyPlaylist.class, open).setup().get();
        RecyclerView songs = screen.findViewById(R.id.rv_song_by_cat);
        // Row 1 plays song 2, so the playlist's rows keep the order in which the songs were added.
        assertEquals("2", play(songs, 1, screen).getId());

        // Inside a playlist, the menu's add-song entry is titled "Remove". Choosing it on row 0
        // drops song 1 from both the list and the stored playlist.
        tap(songs, 0, R.id.iv_songlist_option);
        assertEquals("Remove", item(R.id.popup_add_song).getTitle().toString());
        choose(R.id.popup_add_song);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("2", store.loadPlaylists(true).get(0).getSongs().get(0).getId());
        assertEquals(1, store.loadPlaylists(true).get(0).getSongs().size());
    }

    @Test
    public void playlistSongRemovedUnderAFilterStaysGoneAndItsLeavingRowIgnoresTaps() throws Exception {
        // Songs 1, 2 and 3 go into one playlist, and its screen is opened directly with the same
        // "serveritem" extra.
        String id = store.addPlaylist("Pagi", true).get(0).getId();
        for (String song : new String[]{"1", "2", "3"}) {
            store.addSongToPlaylist(id, song(song));
        }
        Intent open = new Intent(host, SholawatByMyPlaylist.class).putExtra("serveritem", store.loadPlaylists(true).get(0));
        RecyclerView songs = Robolectric.buildActivity(SholawatByMyPlaylist.class, open).setup().get().findViewById(R.id.rv_song_by_cat);
        SongAdapter2 adapter = (SongAdapter2) songs.getAdapter();
        // Filtering publishes its results asynchronously, so the test waits until "song 2" narrows
        // the list to its single row.
        adapter.getFilter().filter("song 2");
        Ui.waitFor(() -> adapter.getItemCount() == 1);
        tap(songs, 0, R.id.iv_songlist_option);
        // The row's view is taken before removal, because afterwards it no longer has an adapter
        // position.
        View leaving = songs.findViewHolderForAdapterPosition(0).itemView;
        choose(R.id.popup_add_song);
        // the removed row, still on screen while it animates out
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Taps on the leaving row's option button and body must not open a new popup, so the
        // latest popup is still the one the remove choice came from.
        leaving.findViewById(R.id.iv_songlist_option).performClick();
        leaving.findViewById(R.id.ll_songlist).performClick();
        assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // With the filter cleared, 2 of the 3 songs come back. The removal therefore applied to
        // the whole playlist and not only to the filtered view.
        adapter.getFilter().filter("");
        Ui.waitFor(() -> adapter.getItemCount() > 0);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void favouritesListAndPlay() {
        // the player panel's favourite button keeps the playing song
        AppConfig.songs.clear();
        AppConfig.songs.add(song("1"));
        AppConfig.songs.add(song("2"));
        // The loop sets queuePosition to 0 and then 1, pressing the favourite button once for each
        // song.
        for (AppConfig.queuePosition = 0; AppConfig.queuePosition < 2; AppConfig.queuePosition++) {
            host.findViewById(R.id.iv_player_fav).performClick();
        }
        RecyclerView list = show(R.id.nav_favourite, R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 holds song 1, so the favourites list shows the newest favourite first. Playing
        // from it sets queueSource to "fav".
        assertEquals("1", play(list, 1, host).getId());
        assertEquals("fav", AppConfig.queueSource);
    }

    @Test
    public void recentlyPlayedListPlayAndFilter() {
        for (String id : new String[]{"1", "2", "3"}) {
            // Songs 1 to 3 are added with true. Song 4, added with false, is left out of the tab's
            // three rows.
            store.addRecentSong(song(id), true);
        }
        store.addRecentSong(song("4"), false);
        RecyclerView list = show(0, R.id.rv_recent);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is song 2, the list running newest first: 3, 2, 1.
        assertEquals("2", play(list, 1, host).getId());

        // the search box of the action bar
        MenuItem search = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        // setQuery with submit false still filters as the text changes. The idle lets the filter's
        // result reach the adapter.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("song 3", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void songMenuSharesQueuesAndAddsToPlaylists() {
        store.addPlaylist("Pagi", true);
        store.addToFavorites(song("1"));
        RecyclerView list = show(R.id.nav_favourite, R.id.rv_song_by_cat);
        tap(list, 0, R.id.iv_songlist_option);
        choose(R.id.popup_share);
        // The share action starts a chooser, and the chooser carries the ACTION_SEND intent as its
        // EXTRA_INTENT. The shared text starts with the title, a newline and the song URL.
        Intent shared = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Song 1\n" + song("1").getUrl()));

        // The watcher is registered only around the add-to-queue choice, so exactly one queue
        // event is counted. The queue is cleared first so that the added song lands at index 0.
        QueueWatcher watcher = new QueueWatcher();
        EventBusProvider.getBus().register(watcher);
        AppConfig.songs.clear();
        tap(list, 0, R.id.iv_songlist_option);
        choose(R.id.popup_add_queue);
        EventBusProvider.getBus().unregister(watcher);
        assertEquals(1, watcher.changes);
        assertEquals("1", AppConfig.songs.get(0).getId());
        assertEquals("Added to queue", ShadowToast.getTextOfLatestToast());

        // add to playlist: an existing one, then a new one named in the second dialog
        tap(list, 0, R.id.iv_songlist_option);
        choose(R.id.popup_add_song);
        // Position 0 of the chooser dialog is the existing playlist "Pagi". Position 1, just past
        // the only playlist, opens a second dialog for naming a new one.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        tap(list, 0, R.id.iv_songlist_option);
        choose(R.id.popup_add_song);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Malam");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Malam", store.loadPlaylists(true).get(1).getName());
        // Both "Pagi" and the new "Malam" end up starting with song 1.
        for (PlaylistSongs playlist : store.loadPlaylists(true)) {
            assertEquals("1", playlist.getSongs().get(0).getId());
        }
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void youtubeSearchOnlyWhenTheAppTakesIt() {
        store.addToFavorites(song("1"));
        RecyclerView list = show(R.id.nav_favourite, R.id.rv_song_by_cat);
        tap(list, 0, R.id.iv_songlist_option);
        // With no app registered to handle the search, the favourites row menu leaves the YouTube
        // option out.
        assertNull(item(R.id.popup_youtube));

        // the recent-songs rows always offer it and tell when the app is missing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RecyclerView recent = new RecyclerView(host);
        recent.setLayoutManager(new LinearLayoutManager(host));
        // The adapter is built directly over the favourite songs and shown as the whole content
        // view, so its row menu can be reached without the recent tab.
        recent.setAdapter(new RecentSongAdapter(host, store.getFavoriteSongs(), null));
        host.setContentView(recent);
        tap(recent, 0, R.id.iv_recent_more);
        choose(R.id.popup_youtube);
        assertEquals("YouTube is not installed", ShadowToast.getTextOfLatestToast());

        // An activity in the YouTube package is registered for ACTION_SEARCH with the default
        // category. The main screen is rebuilt so that its menus check again, and the option then
        // starts a search carrying the song title as "query".
        ComponentName youtube = new ComponentName("com.google.android.youtube", "Search");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(youtube);
        IntentFilter search = new IntentFilter(Intent.ACTION_SEARCH);
        search.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(youtube, search);
        host = Robolectric.buildActivity(SholawatOnlineMain.class).setup().get();
        tap(show(R.id.nav_favourite, R.id.rv_song_by_cat), 0, R.id.iv_songlist_option);
        choose(R.id.popup_youtube);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("Song 1", started.getStringExtra("query"));
        assertEquals("com.google.android.youtube", started.getPackage());
    }

    @Test
    public void listsPlayTheTappedSongAfterTheyChanged() throws Exception {
        for (String id : new String[]{"1", "2", "3"}) {
            store.addRecentSong(song(id), true);
        }
        // Ui.rows waits for three rows. Row 0 is song 3, the last one added.
        assertEquals("3", play(Ui.rows(show(0, R.id.rv_recent), R.id.rv_recent, 3), 0, host).getId());
        // a song played again moves to the top of the recent songs, on Home's row and on their tab
        store.addRecentSong(song("1"), true);
        ((ViewGroup) host.findViewById(R.id.space)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView home = Ui.rows(host.getWindow().getDecorView(), R.id.rv_home_recent, 3);
        home.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_recent).performClick();
        assertEquals("1", AppConfig.songs.get(AppConfig.queuePosition).getId());
        store.addRecentSong(song("2"), true);
        // The recent tab is shown again after song 2 is re-added, and its row 0 plays song 2. The
        // list's rows are therefore rebound, not left as before.
        assertEquals("2", play(Ui.rows(show(0, R.id.rv_recent), R.id.rv_recent, 3), 0, host).getId());

        store.addToFavorites(song("1"));
        // One play from the favourites is made before song 2 is added. Row 0 then plays the newest
        // favourite, song 2.
        play(show(R.id.nav_favourite, R.id.rv_song_by_cat), 0, host);
        store.addToFavorites(song("2"));
        assertEquals("2", play(show(R.id.nav_favourite, R.id.rv_song_by_cat), 0, host).getId());
    }
}
