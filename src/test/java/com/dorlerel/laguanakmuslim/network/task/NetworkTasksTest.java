/*
 * Drives each network task of the app against a local SongServer started before every test and
 * checks what the task hands to its callback. Requests come from ServerHelper.getAPIRequest
 * through the request helper, and callbacks are dynamic proxies that copy the arguments of
 * onResult into the shared result field. The run helper executes a task, blocks until its
 * background work ends, then drains the main looper so delivery to the callback happens before the
 * test reads result. Results are read by index: r[0] and mostly r[1] are status strings, and later
 * slots hold lists or values. A few tests use a throwaway HttpServer or a stopped server to cover
 * unusual answers.
 */
package com.dorlerel.laguanakmuslim.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.dorlerel.laguanakmuslim.callbacks.AlbumListCallback;
import com.dorlerel.laguanakmuslim.callbacks.ArtistListCallback;
import com.dorlerel.laguanakmuslim.callbacks.DetailCallback;
import com.dorlerel.laguanakmuslim.callbacks.GenreCallback;
import com.dorlerel.laguanakmuslim.callbacks.InfoCallback;
import com.dorlerel.laguanakmuslim.callbacks.LibraryCallback;
import com.dorlerel.laguanakmuslim.callbacks.MixedCallback;
import com.dorlerel.laguanakmuslim.callbacks.ResultCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongListCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongsPageCallback;
import com.dorlerel.laguanakmuslim.callbacks.TaskCallback;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.ArtistEntry;
import com.dorlerel.laguanakmuslim.model.Category;
import com.dorlerel.laguanakmuslim.model.PlaylistInfo;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.RequestSigner;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import songserver.SongServer;

/** Each network task against the song server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {

    /**
     * Replaced and restarted for every test, so no server state carries from one test to the next.
     */
    private SongServer server;
    /**
     * Arguments of the latest onResult call on any proxy; run clears it first, so a task that
     * never calls back yields null.
     */
    private Object[] result;

    /**
     * AppConfig.apiUrl is a static read by every task, so it is set again before each test,
     * including tests that overwrite it.
     */
    @Before
    public void startServer() throws Exception {
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The builder's 15 string slots from the third on, the rest empty. */
    private RequestBody request(String method, int page, String... slots) {
        // Pads to 15 with nulls: request("song_search", 1, "", "", "doa", "") gives "", "", "doa",
        // "" and then eleven nulls.
        String[] s = Arrays.copyOf(slots, 15);
        // Turns padding, and any null passed in, into "", so every string slot reaches the builder
        // non-null.
        Arrays.setAll(s, i -> s[i] == null ? "" : s[i]);
        // The final null is the file slot; the suggestion test calls getAPIRequest directly to put
        // a file there.
        return new ServerHelper(RuntimeEnvironment.getApplication()).getAPIRequest(method, page, s[0], s[1], s[2],
                s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13], s[14], null);
    }

    @SuppressWarnings("unchecked")
    private <T> T callback(Class<T> type) {
        // One proxy serves any callback interface; only onResult is recorded, and every method
        // returns null, so the interfaces used must not have methods with primitive return types.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onResult")) {
                result = args;
            }
            return null;
        });
    }

    /** Runs the task, waits for its background work, then lets its result reach the main thread. */
    private Object[] run(AsyncTask<String, String, String> task) throws Exception {
        // Cleared so a result left by an earlier run in the same test cannot pass for this one's.
        result = null;
        task.execute();
        // Waits for the background work for at most 20 seconds, failing the test with a
        // TimeoutException after that. The delivery to the callback is only posted to the main
        // looper at this point.
        task.get(20, TimeUnit.SECONDS);
        // Running the posted work is what calls the proxy and fills result.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> list(Object o) {
        // The cast is unchecked; a wrong element type only fails when an element is used as that
        // type.
        return (ArrayList<T>) o;
    }

    @Test
    public void playlistSongsTaskPagesFlatSongLists() throws Exception {
        Object[] r = run(new PlaylistSongsTask(callback(SongsPageCallback.class), request("all_songs", 1)));
        ArrayList<SongDetail> songs = list(r[3]);
        assertEquals("1", r[0]);
        // A full first page holds exactly PAGE_SIZE songs.
        assertEquals(SongServer.PAGE_SIZE, songs.size());
        assertEquals("Doa Makan", songs.get(0).getTitle());
        assertEquals("00:01", songs.get(0).getDuration());
        assertEquals("Doa", songs.get(0).getCatName());
        assertEquals("Anak Sholeh", songs.get(0).getArtist());
        assertTrue(songs.get(0).getImageSmall().endsWith("/files/song.png"));
        // Page 2 holds 2 songs and page 3 none, so the list ends after PAGE_SIZE + 2 songs.
        assertEquals(2, list(run(new PlaylistSongsTask(callback(SongsPageCallback.class), request("all_songs", 2)))[3]).size());
        assertEquals(0, list(run(new PlaylistSongsTask(callback(SongsPageCallback.class), request("all_songs", 3)))[3]).size());
    }

    @Test
    public void playlistSongsTaskReadsSongsUnderSongsList() throws Exception {
        Object[] r = run(new PlaylistSongsTask(callback(SongsPageCallback.class), request("playlist_songs", 1, "", "1")));
        ArrayList<SongDetail> songs = list(r[3]);
        // The three songs in the answer are checked in order by id.
        assertEquals(Arrays.asList("1", "4", "6"), Arrays.asList(songs.get(0).getId(), songs.get(1).getId(), songs.get(2).getId()));
    }

    @Test
    public void playlistsTaskDeliversServerPlaylists() throws Exception {
        ArrayList<Category> playlists = list(run(new PlaylistsTask(callback(GenreCallback.class), request("playlist", 1)))[3]);
        assertEquals(2, playlists.size());
        assertEquals("Pagi Ceria", playlists.get(0).getName());
    }

    @Test
    public void searchTaskSplitsSongsArtistsAndAlbums() throws Exception {
        // The search term "doa" goes in the third string slot.
        Object[] r = run(new SearchTask(callback(MixedCallback.class), request("song_search", 1, "", "", "doa", "")));
        assertEquals("1", r[0]);
        // r[1] holds three songs, r[2] is empty and r[3] holds the albums found.
        assertEquals(3, list(r[1]).size());
        assertEquals(0, list(r[2]).size());
        ArrayList<SongEntry> albums = list(r[3]);
        assertEquals("Doa Sehari-hari", albums.get(0).getName());
    }

    @Test
    public void resultStatusTaskSendsSuggestionWithItsFile() throws Exception {
        File image = File.createTempFile("suggest", ".png");
        // Three bytes, matching the trailing 3 in the suggestion the server records.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        RequestBody body = new ServerHelper(RuntimeEnvironment.getApplication()).getAPIRequest("song_suggest", 0,
                "", "", "", "", "", "", "", "", "", "", "", "Lagu Baru", "", "1", "Untuk anak", image);
        Object[] r = run(new ResultStatusTask(callback(TaskCallback.class), body));
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(r[0], r[1]));
        assertEquals(Arrays.asList("Lagu Baru|Untuk anak|1|3"), server.suggestions);
    }

    @Test
    public void statusTaskReportsCountedDownload() throws Exception {
        Object[] r = run(new StatusTask(callback(TaskCallback.class), request("song_download", 0, "", "2")));
        // The callback receives exactly these three values.
        assertEquals(Arrays.asList("1", "1", "Download counted"), Arrays.asList(r));
    }

    @Test
    public void statusMessageTaskReportsRefusedLogin() throws Exception {
        Object[] r = run(new StatusMessageTask(callback(TaskCallback.class),
                request("user_login", 0, "", "", "", "", "", "", "", "", "", "aisyah@example.com", "salah")));
        // With the wrong password "salah", the server still answers, so r[0] is "1" while r[1] is
        // "0", followed by the server's message.
        assertEquals(Arrays.asList("1", "0", "Email or password is wrong"), Arrays.asList(r));
    }

    @Test
    public void ratingTaskDeliversNewAverage() throws Exception {
        // song 1 holds one rating of 1; a 5 makes the average 3
        Object[] r = run(new RatingTask(callback(DetailCallback.class), request("song_rating", 0, "", "1", "", "", "5")));
        // r[3] is the Integer 3, not a string, so the task hands the average on as a number.
        assertEquals(Arrays.asList("1", "1", 3), Arrays.asList(r[0], r[1], r[3]));
    }

    @Test
    public void ratingTaskRoundsADecimalAverageAndTakesAnEmptyOneAsZero() throws Exception {
        // A one-element array lets the handler read a value the test changes between calls.
        String[] average = {"3.5"};
        // Port 0 picks a free port, bound to loopback only.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            byte[] body = ("{\"ONLINE_MP3\":[{\"success\":\"1\",\"msg\":\"Thank you for rating\",\"rate_avg\":\""
                    + average[0] + "\"}]}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // The SongServer from startServer keeps running and is still stopped by stopServer.
        AppConfig.apiUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api.php";
        try {
            // The server answers "3.5" and the task delivers 4, so a half rounds up.
            assertEquals(4, run(new RatingTask(callback(DetailCallback.class), request("song_rating", 0, "", "1", "", "", "4")))[3]);
            average[0] = "";
            // An empty average comes back as 0 instead of failing.
            assertEquals(0, run(new RatingTask(callback(DetailCallback.class), request("song_rating", 0, "", "1", "", "", "4")))[3]);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port open.
            http.stop(0);
        }
    }

    @Test
    public void userCheckTaskFindsServer() throws Exception {
        // This task takes a context instead of a request body and builds its request itself.
        Object[] r = run(new UserCheckTask(RuntimeEnvironment.getApplication(), callback(ResultCallback.class)));
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(r[0], r[1]));
    }

    @Test
    public void loginTaskDeliversUserIdAndName() throws Exception {
        Object[] r = run(new LoginTask(callback(InfoCallback.class),
                request("user_login", 0, "", "", "", "", "", "", "", "", "", "aisyah@example.com", "rahasia")));
        // r[2] is not checked; r[3] and r[4] hold the user id and name.
        assertEquals(Arrays.asList("1", "1", "1", "Aisyah"), Arrays.asList(r[0], r[1], r[3], r[4]));
    }

    @Test
    public void homeLoadTaskDeliversBannersAlbumsArtistsAndTrendingSongs() throws Exception {
        Object[] r = run(new HomeLoadTask(callback(LibraryCallback.class), request("home", 0)));
        ArrayList<PlaylistInfo> banners = list(r[1]);
        assertEquals("1", r[0]);
        assertEquals("Doa Anak", banners.get(0).getTitle());
        assertEquals("3", banners.get(0).getTotal());
        assertEquals(3, banners.get(0).getSongs().size());
        // The home answer holds 2 banners, 4 albums, 3 artists and 10 trending songs.
        assertEquals(Arrays.asList(2, 4, 3, 10), Arrays.asList(banners.size(), list(r[2]).size(), list(r[3]).size(), list(r[4]).size()));
        assertEquals("100", ((SongDetail) list(r[4]).get(0)).getViews());
    }

    @Test
    public void albumLoadTaskDeliversAnArtistsAlbumsAndFoundAlbums() throws Exception {
        ArrayList<SongEntry> albums = list(run(new AlbumLoadTask(callback(SongListCallback.class), request("artist_album_list", 1, "", "1")))[3]);
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(albums.get(0).getId(), albums.get(1).getId()));
        // The same task reads album search results when "album" sits in the fourth slot after the
        // term.
        albums = list(run(new AlbumLoadTask(callback(SongListCallback.class), request("song_search", 1, "", "", "nasyid", "album")))[3]);
        assertEquals("Nasyid Anak", albums.get(0).getName());
    }

    @Test
    public void artistListLoaderDeliversArtists() throws Exception {
        ArrayList<AlbumEntry> artists = list(run(new ArtistListLoader(callback(ArtistListCallback.class), request("artist_list", 1)))[3]);
        assertEquals(3, artists.size());
        assertEquals("Anak Sholeh", artists.get(0).getTitle());
    }

    @Test
    public void categoryLoadTaskDeliversCategories() throws Exception {
        ArrayList<ArtistEntry> categories = list(run(new CategoryLoadTask(callback(AlbumListCallback.class), request("cat_list", 1)))[3]);
        assertEquals(Arrays.asList("3", "Doa"), Arrays.asList(categories.get(2).getId(), categories.get(0).getTitle()));
    }

    @Test
    public void wrongSignIsRefused() throws Exception {
        // Built by hand so the body carries sign "0" in place of the value ServerHelper would
        // compute.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data",
                RequestSigner.base64Encode("{\"salt\":\"1\",\"sign\":\"0\",\"method_name\":\"server_check\",\"page\":\"0\"}")).build();
        Object[] r = run(new StatusTask(callback(TaskCallback.class), body));
        // r[0] "1" shows that an answer arrived, and r[1] "-1" is the server's refusal.
        assertEquals(Arrays.asList("1", "-1"), Arrays.asList(r[0], r[1]));
    }

    @Test
    public void noServerGivesResultZero() throws Exception {
        // With nothing listening, the request fails and the task reports "0" in both slots;
        // stopServer later stops the server a second time.
        server.stop();
        Object[] r = run(new UserCheckTask(RuntimeEnvironment.getApplication(), callback(ResultCallback.class)));
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(r[0], r[1]));
    }
}
