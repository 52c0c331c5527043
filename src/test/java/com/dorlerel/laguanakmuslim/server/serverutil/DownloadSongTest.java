/*
 * Drives the all-songs screen in Robolectric against a local SongServer to check that a song's
 * option menu offers downloading only while AppConfig.downloadsEnabled is set. It then checks that
 * choosing the download records the song in PlaylistStore, writes the clip encrypted to external
 * storage, saves its cover and raises the server's download count. AppConfig.apiUrl is set before
 * the activity is built so that its requests reach the local server. The download runs off the
 * test thread, so awaitDownloads polls the store and idles the main looper so that posted results
 * can land. menuItem reads and clicks the popup that the option icon opened.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.AdsActivity;
import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;

import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadSongTest {

    private ActivityController<SholawatOnlineMain> main;

    /** A catalogue song as the server lists it (id 1, "Doa Makan", tone-a.wav). */
    public static SongDetail song(SongServer server) {
        // An api URL ending in api.php becomes one ending in files/, so the clip is served at
        // files/tone-a.wav.
        String base = server.apiUrl().replace("api.php", "files/");
        return new SongDetail("1", "1", "Doa", "Anak Sholeh", base + "tone-a.wav", base + "song.png",
                base + "song.png", "Doa Makan", "00:01", "", "1", "1", "100", "20");
    }

    /** Lets the download's threads and the main looper run until the store has recorded count songs. */
    public static void awaitDownloads(int count) throws InterruptedException {
        PlaylistStore store = new PlaylistStore(RuntimeEnvironment.getApplication());
        // Polls at most 1200 times at 25 ms, about 30 s, and stops early once the store holds
        // count songs; the assertion after the loop fails if that never happens.
        for (int i = 0; i < 1200 && store.getDownloadedSongs().size() < count; i++) {
            Thread.sleep(25);
            // Runs callbacks the download posted to the main thread, which a paused Robolectric
            // looper would otherwise hold back.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, store.getDownloadedSongs().size());
    }

    /** The position of the song menu's item with that id, -1 when the menu shown lacks it. */
    private static int menuItem(int id) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Descends through first children until it reaches the popup's ListView; any level that is
        // not a ViewGroup throws a ClassCastException.
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        for (int i = 0; i < ((ListView) content).getAdapter().getCount(); i++) {
            if (((MenuItem) ((ListView) content).getAdapter().getItem(i)).getItemId() == id) {
                ((ListView) content).performItemClick(null, i, 0);
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theSongMenuDownloadsTheSongCountedEncryptedWithItsCoverAndRecordsIt() throws Exception {
        SongServer server = SongServer.start();
        try {
            AppConfig.apiUrl = server.apiUrl();
            Host.start();
            // Registers Picasso's provider, which Robolectric does not run on its own, so that
            // Picasso has a context for loading covers.
            Robolectric.setupContentProvider(PicassoProvider.class);
            AdsActivity.adSdk = "admob";
            Application app = RuntimeEnvironment.getApplication();
            main = Robolectric.buildActivity(SholawatOnlineMain.class).setup();
            SholawatOnlineMain main = this.main.get();
            // Shows the all-songs fragment, which is found below by the tag taken from the
            // all_songs string.
            main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_allsongs));
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.all_songs))
                    .getView().findViewById(R.id.rv_song_by_cat);
            // Waits up to 1500 passes of 20 ms for the loaded songs to reach the list; the manual
            // measure and layout at 480 by 4000 make the RecyclerView create item views to click.
            for (int i = 0; i < 1500 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                list.measure(0, 0);
                list.layout(0, 0, 480, 4000);
            }
            // the download item shows only while downloads are on
            AppConfig.downloadsEnabled = false;
            // The first row's option icon opens the song menu that menuItem inspects.
            list.getChildAt(0).findViewById(R.id.iv_songlist_option).performClick();
            assertEquals(-1, menuItem(R.id.popup_download));
            AppConfig.downloadsEnabled = true;
            list.getChildAt(0).findViewById(R.id.iv_songlist_option).performClick();
            assertTrue(menuItem(R.id.popup_download) >= 0);
            awaitDownloads(1);

            SongDetail stored = new PlaylistStore(app).getDownloadedSongs().get(0);
            assertEquals("Doa Makan", stored.getTitle());
            // The stored rank holds the downloaded file's name within the app's temp folder.
            File file = new File(Environment.getExternalStorageDirectory(), "Lagu Anak Muslim/temp/" + stored.getRank());
            byte[] served = Files.readAllBytes(new File("stubs/songserver/files/tone-a.wav").toPath());
            // Encryption makes the file larger than the clip; with the AES-GCM Crypto here, by a
            // 12-byte IV plus a 16-byte tag.
            assertTrue(file.isFile() && file.length() > served.length);
            try (InputStream decrypted = EncryptedSongStore.getInstance().openDecryptedStream(file.getAbsolutePath())) {
                assertArrayEquals(served, decrypted.readAllBytes());
            }
            assertTrue(new File(stored.getImageBig()).isFile());
            // The server counts the download, so song 1's total_download reads 21 in a fresh
            // all_songs listing.
            assertTrue(HttpHelper.post(server.apiUrl(), new ServerHelper(app).getAPIRequest("all_songs", 1, "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", null)).contains("\"total_download\":\"21\""));
        } finally {
            // stopped, so that its lists leave the bus
            main.pause().stop();
            server.stop();
        }
    }
}
