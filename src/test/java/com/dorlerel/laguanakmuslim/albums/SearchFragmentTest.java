/*
 * Checks the online screen's search: a query submitted in the toolbar's SearchView opens a
 * fragment tagged with the search title, with song, artist and album sections, result counts, and
 * "see all" lists that load further pages. Each test gets its own song server in setUp, stopped
 * again in tearDown, and builds the activity it drives. Fragments are found by the tag equal to
 * their title string and awaited until visible. The helpers submit queries, walk the view tree for
 * the toolbar, and swap the shadowed active network to show the no-internet panel and its retry
 * path.
 */
package com.dorlerel.laguanakmuslim.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorlerel.laguanakmuslim.AdsActivity;
import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.Ui;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private SongServer server;
    private SholawatOnlineMain activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the online screen and submits query in Home's search box. */
    private View homeSearch(String query) throws Exception {
        // Each home search builds a fresh activity, so the dashboard is its starting screen.
        activity = Robolectric.buildActivity(SholawatOnlineMain.class).setup().get();
        submit(query);
        return shown(R.string.search);
    }

    /** Types query in the action bar's search box and submits it. */
    private void submit(String query) throws Exception {
        // The toolbar's search item can appear later than setup, so the test waits for it.
        // setQuery with true both sets the text and submits it.
        Ui.waitFor(() -> toolbar(activity.getWindow().getDecorView()).getMenu().findItem(R.id.menu_search) != null);
        MenuItem item = toolbar(activity.getWindow().getDecorView()).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /**
     * Depth-first search of the view tree for the first Toolbar; null when none is found.
     */
    private static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The view of the fragment added under the given title string, once it is shown. */
    private View shown(int tag) throws Exception {
        // The fragment's tag is the text of the string resource, not its id. The wait holds until
        // the fragment is added and visible.
        String name = activity.getString(tag);
        Ui.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(name);
            return f != null && f.isVisible();
        });
        return activity.getSupportFragmentManager().findFragmentByTag(name).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tapRetry(View root) {
        // The retry button is looked up inside the fl_empty panel.
        root.findViewById(R.id.fl_empty).findViewById(R.id.btn_empty_try).performClick();
    }

    private NetworkInfo network(NetworkInfo info) {
        // Swaps the shadowed active network and returns the previous one so it can be restored;
        // null stands for no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    @Test
    public void homeSearchShowsSongsArtistsAlbumsWithCountsAndEachTapOpens() throws Exception {
        // "n" matches 6 songs, 2 artists and 2 albums in the server's catalogue, and the counts
        // are shown in brackets.
        View root = homeSearch("n");
        RecyclerView songs = Ui.rows(root, R.id.rv_search_songs, 6);
        assertEquals("(6)", text(root, R.id.tv_search_songs_tot));
        assertEquals("(2)", text(root, R.id.tv_search_artist_tot));
        assertEquals("(2)", text(root, R.id.tv_search_albums_tot));

        // Tapping song row 1 queues all six results at position 1 and starts PlayerService.
        songs.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_recent).performClick();
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(6, AppConfig.songs.size());
        assertEquals(1, AppConfig.queuePosition);

        // Artist and album rows open SholawatByKategori, which gets the section title as "type"
        // and, for an artist, the artist's name.
        Ui.tap(Ui.rows(root, R.id.rv_search_artist, 2), 0);
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(SholawatByKategori.class.getName(), artist.getComponent().getClassName());
        assertEquals(activity.getString(R.string.artist), artist.getStringExtra("type"));
        assertEquals("Anak Sholeh", artist.getStringExtra("name"));

        Ui.tap(Ui.rows(root, R.id.rv_search_albums, 2), 1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.albums), album.getStringExtra("type"));
    }

    @Test
    public void homeSearchHidesTheDashboardAndBackShowsItAgain() throws Exception {
        AdsActivity.adSdk = "admob";
        homeSearch("i");
        // The dashboard fragment is hidden, not removed. Back shows it again and restores the Home
        // title.
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.dashboard));
        assertTrue(dashboard.isHidden());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dashboard.isHidden());
        assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void ownBoxSearchesAgain() throws Exception {
        View root = homeSearch("n");
        Ui.rows(root, R.id.rv_search_songs, 6);
        // A second query in the search fragment reuses the same root view and updates
        // AppConfig.searchText. "doa" matches no artist, so that section is GONE.
        submit("doa");
        Ui.rows(root, R.id.rv_search_songs, 3);
        assertEquals("doa", AppConfig.searchText);
        assertEquals("(1)", text(root, R.id.tv_search_albums_tot));
        assertEquals(View.GONE, root.findViewById(R.id.ll_search_artist).getVisibility());
    }

    @Test
    public void aTwoWordSearchFindsItsSong() throws Exception {
        // Both words of the query count, and together they match one song.
        View root = homeSearch("rukun iman");
        Ui.rows(root, R.id.rv_search_songs, 1);
        assertEquals("(1)", text(root, R.id.tv_search_songs_tot));
    }

    @Test
    public void noResultAndNoNetworkShowTheirPanelsAndRetry() throws Exception {
        // "zzz" finds nothing, so the empty panel shows the no-data message.
        View root = homeSearch("zzz");
        Ui.waitFor(() -> root.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_data), text(root.findViewById(R.id.fl_empty), R.id.tv_empty_msg));

        // With no active network, retry shows the no-internet message instead.
        NetworkInfo on = network(null);
        tapRetry(root);
        assertEquals(activity.getString(R.string.no_internet), text(root.findViewById(R.id.fl_empty), R.id.tv_empty_msg));

        // Retry runs the query held in AppConfig.searchText, so setting it to "doa" before the tap
        // gives three songs and hides the panel.
        network(on);
        AppConfig.searchText = "doa";
        tapRetry(root);
        Ui.rows(root, R.id.rv_search_songs, 3);
        assertEquals(View.GONE, root.findViewById(R.id.fl_empty).getVisibility());
    }

    @Test
    public void seeAllOpensEachPagedListThatSearchesAgain() throws Exception {
        View root = homeSearch("a");
        // The home section shows 10 songs for "a".
        Ui.rows(root, R.id.rv_search_songs, 10);

        root.findViewById(R.id.tv_search_songs_all).performClick();
        View songs = shown(R.string.search_songs);
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        Ui.waitFor(() -> list.getAdapter() != null);
        // Scrolling to row 9 of the paged song list loads the next page, bringing it to 12 rows. A
        // query submitted there reloads it with 3.
        list.scrollToPosition(9);
        Ui.rows(songs, R.id.rv_song_by_cat, 12);
        submit("doa");
        Ui.rows(songs, R.id.rv_song_by_cat, 3);

        activity.getSupportFragmentManager().popBackStackImmediate();
        // The query from the last list replaced AppConfig.searchText, so it is set back to "a"
        // before each further see-all opens.
        AppConfig.searchText = "a";
        root.findViewById(R.id.tv_search_artist).performClick();
        View artists = shown(R.string.search_artist);
        Ui.rows(artists, R.id.rv_cat, 3);
        submit("ceria");
        Ui.rows(artists, R.id.rv_cat, 1);

        activity.getSupportFragmentManager().popBackStackImmediate();
        AppConfig.searchText = "a";
        root.findViewById(R.id.tv_search_albums).performClick();
        View albums = shown(R.string.search_albums);
        Ui.rows(albums, R.id.rv_albums, 4);
        submit("islam");
        Ui.rows(albums, R.id.rv_albums, 1);
    }

    /** The song server with count more albums and artists, each named "Extra n". */
    private static SongServer withExtras(int count) throws Exception {
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/songserver/catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String[] list : new String[][]{{"albums", "album_name"}, {"artists", "artist_name"}}) {
            JsonArray items = catalogue.getAsJsonArray(list[0]);
            for (int i = 0; i < count; i++) {
                JsonObject item = items.get(0).getAsJsonObject().deepCopy();
                item.addProperty(list[1], "Extra " + i);
                items.add(item);
            }
        }
        File dir = Files.createTempDirectory("songserver").toFile(), file = new File(dir, "catalogue.json");
        dir.deleteOnExit();
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("songserver.dir", dir.getPath());
        try {
            return SongServer.start();
        } finally {
            System.clearProperty("songserver.dir");
        }
    }

    @Test
    public void albumAndArtistSearchesPageOnAfterASearchThatFoundNothing() throws Exception {
        // The setUp server is replaced. tearDown stops the new one because the field now holds it.
        server.stop();
        server = withExtras(11);
        AppConfig.apiUrl = server.apiUrl();
        activity = Robolectric.buildActivity(SholawatOnlineMain.class).setup().get();
        // Each row gives the drawer item, the screen's fragment title, the search fragment title
        // and the list id.
        int[][] screens = {{R.id.nav_albums, R.string.albums, R.string.search_albums, R.id.rv_albums},
                {R.id.nav_artist, R.string.artist, R.string.search_artist, R.id.rv_cat}};
        for (int[] screen : screens) {
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(screen[0], 0);
            shown(screen[1]);
            // nothing found ends the paging
            submit("zzz");
            View root = shown(screen[2]);
            Ui.waitFor(() -> root.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
            // ten on the first page, the eleventh on the second
            submit("extra");
            Ui.rows(root, screen[3], 11);
        }
    }

    @Test
    public void allSongsSearchOpensTheSongResults() throws Exception {
        activity = Robolectric.buildActivity(SholawatOnlineMain.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        shown(R.string.all_songs);
        submit("doa");
        Ui.rows(shown(R.string.search), R.id.rv_song_by_cat, 3);
    }

    @Test
    public void aSearchSubmittedWhileAnotherRunsShowsOnlyItsOwnResults() throws Exception {
        View root = homeSearch("n");
        Ui.rows(root, R.id.rv_search_songs, 6);
        // "a" is submitted and "doa" follows without waiting. The final list and its count must
        // show only the 3 songs for "doa".
        submit("a");
        ((SearchView) toolbar(activity.getWindow().getDecorView()).getMenu().findItem(R.id.menu_search).getActionView())
                .setQuery("doa", true);
        Ui.rows(root, R.id.rv_search_songs, 3);
        assertEquals("(3)", text(root, R.id.tv_search_songs_tot));
    }
}
