/*
 * Exercises the online browsing screens of SholawatOnlineMain against a local SongServer, whose
 * URL goes into AppConfig before each test so every screen's AsyncTask requests reach it. A test
 * opens the activity and switches screens through the bottom bar, the drawer or action-bar search.
 * It waits through Ui for fragments, found by their tag string, and for their lists to fill, then
 * taps and checks which activity or player service was started. AppConfig's queue is static, so
 * start clears it. settle, again and offlineAfterFirstRequest cover requests still running,
 * rebuilt views and a lost network.
 */
package com.dorlerel.laguanakmuslim.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.Ui;
import com.dorlerel.laguanakmuslim.adapter.CategoryAdapter;
import com.dorlerel.laguanakmuslim.adapter.CategoryListAdapter;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.ArtistEntry;
import com.dorlerel.laguanakmuslim.model.Category;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import songserver.SongServer;

/** The online browsing screens in SholawatOnlineMain, against the song server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Used for string lookups, system services and reading the services the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SongServer server;
    private ActivityController<SholawatOnlineMain> controller;
    private SholawatOnlineMain main;
    /**
     * The network removed by offlineAfterFirstRequest, kept so a test can put it back.
     */
    private NetworkInfo online;

    @Before
    public void start() throws Exception {
        Host.start();
        server = SongServer.start();
        // Set before any screen opens, so every request goes to this test's server.
        AppConfig.apiUrl = server.apiUrl();
        // The queue and its source are static, so they are cleared; assertPlays then sees only
        // what this test queued.
        AppConfig.songs.clear();
        AppConfig.queueSource = "";
    }

    @After
    public void stop() {
        // Runs after every test and relies on each test having called openMain, or controller
        // would be null.
        controller.pause().stop().destroy();
        server.stop();
    }

    private View openMain() throws Exception {
        controller = Robolectric.buildActivity(SholawatOnlineMain.class).setup();
        main = controller.get();
        // Home is the first screen shown, under the tag that equals the home string.
        return screen(R.string.home);
    }

    /** The view of the newest screen under tag, once it is there. */
    private View screen(int tag) throws Exception {
        // A fragment can be found before its view exists, so both are waited for.
        Ui.waitFor(() -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag).getView();
    }

    private Fragment fragment(int tag) {
        // Screens are tagged with their title strings, so the resource id is turned into its text
        // first.
        return main.getSupportFragmentManager().findFragmentByTag(app.getString(tag));
    }

    private View drawer(int item, int tag) throws Exception {
        // Calls the activity's drawer handler directly with the menu item, as tapping that drawer
        // entry would.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        return screen(tag);
    }

    /** Lets the requests on their way end and their screens take them. */
    private static void settle() throws Exception {
        // AsyncTask's shared pool is a ThreadPoolExecutor, and an active count of 0 means no
        // request thread is still running.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Ui.waitFor(() -> requests.getActiveCount() == 0);
        // Then delivers the results those threads posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the view of the screen under tag again, as coming back to a detached screen does. */
    private View again(int tag) throws Exception {
        // Settling first keeps a request started for the old view from finishing onto the rebuilt
        // one.
        settle();
        // detach destroys the fragment's view but keeps the fragment, and attach makes a new view;
        // commitNow applies each step at once.
        main.getSupportFragmentManager().beginTransaction().detach(fragment(tag)).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment(tag)).commitNow();
        return fragment(tag).getView();
    }

    /** Takes the network away once the screen under tag has sent its first request. */
    private void offlineAfterFirstRequest(int tag) {
        // false limits the callback to this manager's own fragments, not nested ones.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the screen under tag takes the network away; other screens created
                // meanwhile leave it alone.
                if (f.getTag().equals(app.getString(tag))) {
                    // Saves the current network for the test to restore, then removes it from the
                    // moment this screen's view exists.
                    online = connectivity.getActiveNetworkInfo();
                    shadowOf(connectivity).setActiveNetworkInfo(null);
                }
            }
        }, false);
    }

    /**
     * Submitting (true) opens a search results screen, such as the one under search_albums.
     */
    private void search(String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
    }

    /** Types query in the action bar's search box, which filters the list shown. */
    private void filter(String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        // Expanding first puts the search box in place; submit false only changes the text, so the
        // shown list filters without opening a new screen.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    private void assertOpens(int type, String id, String name) {
        // Each started activity is read once, so a second assertOpens sees the next intent, not
        // the same one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SholawatByKategori.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(type), intent.getStringExtra("type"));
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    private void assertPlays(int position, String... queue) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", intent.getAction());
        // Reads AppConfig's static queue position and songs, comparing the song ids in queue
        // order.
        assertEquals(position, AppConfig.queuePosition);
        List<String> ids = new ArrayList<>();
        for (SongDetail song : AppConfig.songs) ids.add(song.getId());
        assertEquals(Arrays.asList(queue), ids);
    }

    private static String[] range(int from, int to) {
        // Both ends are included, and it counts down when to is below from: range(12, 1) gives
        // "12" to "1", 12 ids; range(1, 3) gives "1", "2", "3".
        String[] ids = new String[Math.abs(to - from) + 1];
        for (int i = 0; i < ids.length; i++) ids[i] = String.valueOf(from + (to > from ? i : -i));
        return ids;
    }

    @Test
    public void homeFillsItsSectionsAndEachTapOpensOrPlays() throws Exception {
        View home = openMain();
        ViewPager banners = home.findViewById(R.id.viewPager_home);
        // Each Ui.rows waits for an exact count, so the server must return 3 artists, 4 albums and
        // 10 songs here.
        RecyclerView artists = Ui.rows(home, R.id.rv_home_artist, 3);
        RecyclerView albums = Ui.rows(home, R.id.rv_home_albums, 4);
        RecyclerView songs = Ui.rows(home, R.id.rv_home_songs, 10);
        assertEquals(2, banners.getAdapter().getCount());
        // With no recently played songs stored, the recent section stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ll_recent).getVisibility());

        // Row 1 is the second album, which has id "2".
        Ui.tap(albums, 1);
        assertOpens(R.string.albums, "2", "Belajar Islam");
        // This tag names the banner page at index 1, the second of the two.
        banners.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION1").performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(app.getString(R.string.banner), banner.getStringExtra("type"));
        assertEquals(3, ((ArrayList<?>) banner.getSerializableExtra("songs")).size());
        // The play icon of row 2 queues all ten home songs in order and plays position 2.
        songs.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_recent).performClick();
        assertPlays(2, range(1, 10));

        // The third artist opens its albums screen inside this activity, not as a new activity.
        Ui.tap(artists, 2);
        View artist = screen(R.string.albums);
        assertEquals("Suara Kecil", ((TextView) artist.findViewById(R.id.tv_artist)).getText().toString());
        Ui.rows(artist, R.id.rv_albums, 1);
    }

    @Test
    public void homeSeeAllLinksOpenTheirLists() throws Exception {
        View home = openMain();
        Ui.rows(home, R.id.rv_home_songs, 10);
        // Pairs of link view id and the tag of the screen it opens; that tag's string must also
        // become the action bar title.
        int[][] links = {{R.id.tv_home_artist_all, R.string.artist}, {R.id.tv_home_albums_all, R.string.albums},
                {R.id.tv_home_songs_all, R.string.all_songs}};
        for (int[] link : links) {
            home.findViewById(link[0]).performClick();
            screen(link[1]);
            assertEquals(app.getString(link[1]), main.getSupportActionBar().getTitle());
        }
        home.findViewById(R.id.tv_home_recent_all).performClick();
        // The recent list is checked only for its fragment appearing.
        Ui.waitFor(() -> fragment(R.string.recently_played) != null);
    }

    @Test
    public void homeShowsRecentFromThreeSongsAndRetriesWithoutNetwork() throws Exception {
        PlaylistStore store = new PlaylistStore(app);
        // Stores three songs, ids 1 to 3, as recent before the activity opens, so home can list
        // them.
        for (String id : range(1, 3)) {
            store.addRecentSong(new SongDetail(id, "1", "Doa", "Anak Sholeh", "", "song.png", "song.png", "Lagu " + id,
                    "00:01", "", "1", "1", "1", "1"), true);
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, home shows its empty view and retry button instead of its
        // content.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View home = openMain();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_home).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // After the network returns, Retry loads home again, now with the three recent songs.
        home.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView recent = Ui.rows(home, R.id.rv_home_recent, 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_recent).getVisibility());
        recent.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_recent).performClick();
        // Playing row 1 queues only the three recent songs, at position 1.
        assertEquals(1, AppConfig.queuePosition);
        assertEquals(3, AppConfig.songs.size());
    }

    @Test
    public void categoriesOpenTheirSongs() throws Exception {
        openMain();
        // Index 2 of the bottom bar shows the categories screen.
        DashboardFragment.bottomNav.changeCurrentItem(2);
        RecyclerView categories = Ui.rows(screen(R.string.categories), R.id.rv_cat, 3);
        Ui.tap(categories, 1);
        assertOpens(R.string.categories, "2", "Nasyid");
    }

    @Test
    public void categoriesSearchAndClearShowsAllAgain() throws Exception {
        openMain();
        DashboardFragment.bottomNav.changeCurrentItem(2);
        RecyclerView categories = Ui.rows(screen(R.string.categories), R.id.rv_cat, 3);
        filter("nas");
        // The filter runs off the main thread, so its result is waited for.
        Ui.waitFor(() -> categories.getAdapter().getItemCount() == 1);
        // the grid grows again, which asks for a page past the last: no loading row to hide
        filter("");
        // A child count of 3 checks that the rows are laid out again, not just counted.
        Ui.waitFor(() -> categories.getAdapter().getItemCount() == 3 && categories.getChildCount() == 3);
    }

    /** The list of entry and the loading row (null). */
    private static <T> ArrayList<T> withLoadingRow(T entry) {
        // null stands for the row that shows more items loading.
        ArrayList<T> list = new ArrayList<>();
        list.add(entry);
        list.add(null);
        return list;
    }

    private static void filterDoa(RecyclerView.Adapter<?> adapter, Filter filter) throws Exception {
        // Filter results arrive later through the main looper, so the count of 1 is waited for.
        filter.filter("doa");
        Ui.waitFor(() -> adapter.getItemCount() == 1);
    }

    @Test
    public void listFiltersSkipTheLoadingRow() throws Exception {
        openMain();
        // Each adapter gets one entry named "Doa" plus the loading row; filtering on "doa" must
        // keep the entry and drop the null row.
        CategoryListAdapter categories = new CategoryListAdapter(main, withLoadingRow(new ArtistEntry("1", "Doa", "", "")));
        filterDoa(categories, categories.getFilter());
        CategoryAdapter artists = new CategoryAdapter(main, withLoadingRow(new AlbumEntry("1", "Doa", "", "")));
        filterDoa(artists, artists.getFilter());
        SongAdapter albums = new SongAdapter(main, withLoadingRow(new SongEntry("1", "Doa", "", "")), true);
        filterDoa(albums, albums.getFilter());
        SongAdapter2 songs = new SongAdapter2(main, withLoadingRow(new SongDetail("1", "1", "Doa", "Anak Sholeh", "",
                "song.png", "song.png", "Doa Makan", "00:01", "", "1", "1", "1", "1")), null, "server");
        filterDoa(songs, songs.getFilter());
    }

    @Test
    public void latestSongsPageOnAndPlay() throws Exception {
        openMain();
        // Index 3 of the bottom bar shows the latest songs.
        DashboardFragment.bottomNav.changeCurrentItem(3);
        // 12 rows is more than the first page of 10 seen in the offline tests, so this list has
        // paged once.
        RecyclerView latest = Ui.rows(screen(R.string.latest), R.id.rv_latest, 12);
        // Row 11 is off screen at first; scrolling makes the list bind a view for it.
        latest.scrollToPosition(11);
        Ui.waitFor(() -> latest.getLayoutManager().findViewByPosition(11) != null);
        latest.getLayoutManager().findViewByPosition(11).findViewById(R.id.ll_songlist).performClick();
        // Latest lists newest first, so the queue runs from id 12 down to 1, and the last row is
        // position 11.
        assertPlays(11, range(12, 1));
    }

    @Test
    public void albumsOpenTheirSongsAndSearch() throws Exception {
        openMain();
        RecyclerView albums = Ui.rows(drawer(R.id.nav_albums, R.string.albums), R.id.rv_albums, 4);
        Ui.tap(albums, 3);
        // Row 3 is the fourth album, with id "4".
        assertOpens(R.string.albums, "4", "Hafalan Ceria");

        search("ceria");
        // The submitted search opens its own screen under search_albums, listing the one match.
        RecyclerView found = Ui.rows(screen(R.string.search_albums), R.id.rv_albums, 1);
        Ui.tap(found, 0);
        assertOpens(R.string.albums, "4", "Hafalan Ceria");
    }

    @Test
    public void artistsOpenTheirAlbumsAndAllSongsAndSearch() throws Exception {
        openMain();
        RecyclerView artists = Ui.rows(drawer(R.id.nav_artist, R.string.artist), R.id.rv_cat, 3);
        Ui.tap(artists, 0);
        View artist = screen(R.string.albums);
        // The first artist has two albums; row 1 is the one with id "2".
        Ui.tap(Ui.rows(artist, R.id.rv_albums, 2), 1);
        assertOpens(R.string.albums, "2", "Belajar Islam");
        // The all-songs row opens SholawatByKategori with type artist and this artist's id and
        // name.
        artist.findViewById(R.id.ll_artist_all_songs).performClick();
        assertOpens(R.string.artist, "1", "Anak Sholeh");

        // Goes back to the artists screen, so the search below runs over artists.
        drawer(R.id.nav_artist, R.string.artist);
        search("ceria");
        Ui.tap(Ui.rows(screen(R.string.search_artist), R.id.rv_cat, 1), 0);
        // The single match opens that artist's albums screen, headed with its name.
        assertEquals("Nasyid Ceria", ((TextView) screen(R.string.albums).findViewById(R.id.tv_artist)).getText().toString());
    }

    @Test
    public void serverPlaylistsOpenTheirSongs() throws Exception {
        openMain();
        // two playlists and the footer row
        RecyclerView playlists = Ui.rows(drawer(R.id.nav_playlist, R.string.playlist), R.id.rv_albums, 3);
        Ui.tap(playlists, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SholawatByKategori.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(R.string.playlist), intent.getStringExtra("type"));
        // Playlists pass the whole Category under "serveritem", not id and name extras.
        assertEquals("2", ((Category) intent.getSerializableExtra("serveritem")).getId());
    }

    @Test
    public void allSongsPageOnAndPlay() throws Exception {
        openMain();
        RecyclerView songs = Ui.rows(drawer(R.id.nav_allsongs, R.string.all_songs), R.id.rv_song_by_cat, 12);
        songs.scrollToPosition(11);
        Ui.waitFor(() -> songs.getLayoutManager().findViewByPosition(11) != null);
        songs.getLayoutManager().findViewByPosition(11).findViewById(R.id.ll_songlist).performClick();
        // Unlike latest, all songs queue in ascending order, 1 to 12.
        assertPlays(11, range(1, 12));
    }

    @Test
    public void pagedListsLoadAgainWhenTheirViewIsMadeAgain() throws Exception {
        openMain();
        DashboardFragment.bottomNav.changeCurrentItem(2);
        Ui.rows(screen(R.string.categories), R.id.rv_cat, 3);
        // Each paged list must load again into its rebuilt view, to the same count as before.
        Ui.rows(again(R.string.categories), R.id.rv_cat, 3);
        DashboardFragment.bottomNav.changeCurrentItem(3);
        Ui.rows(screen(R.string.latest), R.id.rv_latest, 12);
        Ui.rows(again(R.string.latest), R.id.rv_latest, 12);
        Ui.rows(drawer(R.id.nav_allsongs, R.string.all_songs), R.id.rv_song_by_cat, 12);
        Ui.rows(again(R.string.all_songs), R.id.rv_song_by_cat, 12);
        Ui.rows(drawer(R.id.nav_albums, R.string.albums), R.id.rv_albums, 4);
        Ui.rows(again(R.string.albums), R.id.rv_albums, 4);
        search("ceria");
        Ui.rows(screen(R.string.search_albums), R.id.rv_albums, 1);
        Ui.rows(again(R.string.search_albums), R.id.rv_albums, 1);

        Ui.rows(drawer(R.id.nav_artist, R.string.artist), R.id.rv_cat, 3);
        // The rebuilt artists list must still open an artist when tapped.
        Ui.tap(Ui.rows(again(R.string.artist), R.id.rv_cat, 3), 0);
        Ui.rows(screen(R.string.albums), R.id.rv_albums, 2);
        Ui.rows(again(R.string.albums), R.id.rv_albums, 2);
        drawer(R.id.nav_artist, R.string.artist);
        search("ceria");
        Ui.rows(screen(R.string.search_artist), R.id.rv_cat, 1);
        Ui.rows(again(R.string.search_artist), R.id.rv_cat, 1);
    }

    @Test
    public void latestLoadsOnOnceTheNetworkIsBackAfterAnOfflineLoadMore() throws Exception {
        openMain();
        // the load-more after the first page finds no network
        offlineAfterFirstRequest(R.string.latest);
        DashboardFragment.bottomNav.changeCurrentItem(3);
        // Only the first page of 10 arrives, because the next page request found no network.
        RecyclerView latest = Ui.rows(screen(R.string.latest), R.id.rv_latest, 10);
        // Lets the failed load-more finish before the network comes back.
        settle();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        // filtering the list to nothing and back lets it ask for its next page again
        filter("zzz");
        Ui.waitFor(() -> latest.getAdapter().getItemCount() == 0);
        filter("");
        // With the network back, 12 rows means the second page has now loaded.
        Ui.rows(latest, R.id.rv_latest, 12);
    }

    @Test
    public void allSongsTakeASongEventBeforeTheirListAndDropAnOfflineLoadMoresFooter() throws Exception {
        openMain();
        // PlayerService's event of a song playing
        EventBusProvider.getBus().postSticky(new SongEntry("1", "Lagu 1", "", "", "Anak Sholeh"));
        offlineAfterFirstRequest(R.string.all_songs);
        // Opens all songs directly, so the screen starts while the sticky event is still held.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_allsongs));
        shadowOf(Looper.getMainLooper()).idle();
        // After one main-looper pass, the bus no longer holds a sticky SongEntry, though the list
        // has not yet loaded.
        assertNull(EventBusProvider.getBus().getStickyEvent(SongEntry.class));
        // the load-more after the first page found no network
        RecyclerView songs = Ui.rows(screen(R.string.all_songs), R.id.rv_song_by_cat, 10);
        // Lets the offline load-more end before counting.
        settle();
        // The count is back to 10, so the loading row added for the failed load-more has been
        // removed.
        assertEquals(10, songs.getAdapter().getItemCount());
    }
}
