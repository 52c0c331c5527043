/*
 * Opens SholawatByKategori with intents that describe a song source (category, album, artist,
 * server playlist or banner) and checks the rows loaded from the SongServer, the action bar title,
 * the play intent sent on a tap, and the empty panel shown when the network or the server is
 * missing. Each opened controller is kept in screens so that stop can pause, stop and destroy
 * every one of them, including several opened in one test. The source helper passes the type as
 * the text of a string resource, not as its id.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.Ui;
import com.dorlerel.laguanakmuslim.model.Category;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import songserver.SongServer;

/** The song-list screen for each source, against the song server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SholawatByKategoriTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SongServer server;
    private final List<ActivityController<SholawatByKategori>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Host.start();
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
        // AppConfig is static, so the queue and its source are reset before each test.
        AppConfig.songs.clear();
        AppConfig.queueSource = "";
    }

    @After
    public void stop() {
        for (ActivityController<SholawatByKategori> screen : screens) screen.pause().stop().destroy();
        server.stop();
    }

    private Intent source(int type, String id, String name) {
        return new Intent(app, SholawatByKategori.class).putExtra("type", app.getString(type))
                .putExtra("id", id).putExtra("name", name);
    }

    private SholawatByKategori open(Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        screens.add(Robolectric.buildActivity(SholawatByKategori.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static List<String> ids(List<SongDetail> songs) {
        List<String> ids = new ArrayList<>();
        for (SongDetail song : songs) ids.add(song.getId());
        return ids;
    }

    @Test
    public void listsACategorysSongsAndPlaysTheTappedOne() throws Exception {
        SholawatByKategori screen = open(source(R.string.categories, "2", "Nasyid"));
        // Category 2 is expected to list six rows.
        RecyclerView list = Ui.rows(screen.getWindow().getDecorView(), R.id.rv_song_by_cat, 6);
        assertEquals("Nasyid", screen.getSupportActionBar().getTitle());

        // The tap goes to the row's ll_songlist view at position 1.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.ll_songlist).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", play.getAction());
        // Tapping copies the listed songs into the shared queue in list order and sets the
        // position to the tapped index, so position 1 is song "5".
        assertEquals(1, AppConfig.queuePosition);
        assertEquals(Arrays.asList("4", "5", "6", "7", "8", "12"), ids(AppConfig.songs));
    }

    @Test
    public void eachSourceListsItsOwnSongs() throws Exception {
        // A banner source carries its songs in the intent, so the screen lists this one song.
        ArrayList<SongDetail> bannerSongs = new ArrayList<>();
        bannerSongs.add(new SongDetail("9", "3", "Hafalan", "Suara Kecil", "", "song.png", "song.png", "Huruf Hijaiyah",
                "00:01", "", "1", "4", "44", "12"));
        // The playlist source passes a Category as "serveritem" instead of an id and name, and its
        // name becomes the title.
        Intent[] sources = {
                source(R.string.albums, "3", "Nasyid Anak"),
                source(R.string.artist, "3", "Suara Kecil"),
                new Intent(app, SholawatByKategori.class).putExtra("type", app.getString(R.string.playlist))
                        .putExtra("serveritem", new Category("2", "Menjelang Tidur", "", "")),
                source(R.string.banner, "2", "Hafalan").putExtra("songs", bannerSongs)};
        // counts and titles are matched to sources by index.
        int[] counts = {4, 3, 2, 1};
        String[] titles = {"Nasyid Anak", "Suara Kecil", "Menjelang Tidur", "Hafalan"};
        for (int i = 0; i < sources.length; i++) {
            SholawatByKategori screen = open(sources[i]);
            Ui.rows(screen.getWindow().getDecorView(), R.id.rv_song_by_cat, counts[i]);
            assertEquals(titles[i], screen.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void aServerPlaylistListsEachSongOnce() throws Exception {
        SholawatByKategori screen = open(new Intent(app, SholawatByKategori.class).putExtra("type",
                app.getString(R.string.playlist)).putExtra("serveritem", new Category("1", "Pagi Ceria", "", "")));
        RecyclerView list = Ui.rows(screen.getWindow().getDecorView(), R.id.rv_song_by_cat, 3);
        // waits for the next page, which the list asks for once its rows show
        CountDownLatch answered = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this countdown runs only after tasks
        // queued before it, such as the page request, have finished.
        AsyncTask.execute(answered::countDown);
        answered.await();
        // Idling the main looper delivers the page's result to the list before the count is read.
        ShadowLooper.idleMainLooper();
        // Still three rows after the next page, so no song was added twice.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutNetworkOrServerItShowsItsPanelAndRetries() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back for the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen show the no-internet message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SholawatByKategori screen = open(source(R.string.categories, "1", "Doa"));
        View empty = screen.findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_internet), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // After the network is back, the retry button reloads the list.
        empty.findViewById(R.id.btn_empty_try).performClick();
        Ui.rows(screen.getWindow().getDecorView(), R.id.rv_song_by_cat, 3);

        // An api URL on a local port with nothing listening, so the request fails and the
        // server-error message shows.
        AppConfig.apiUrl = "http://127.0.0.1:1/";
        SholawatByKategori failed = open(source(R.string.categories, "1", "Doa"));
        Ui.waitFor(() -> failed.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.err_server),
                ((TextView) failed.findViewById(R.id.tv_empty_msg)).getText().toString());
    }
}
