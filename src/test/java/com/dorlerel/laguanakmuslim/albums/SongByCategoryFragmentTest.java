/*
 * Runs the downloads screen against a real download. A song is fetched from the local song server
 * through ServerHelper, and a second download record is saved whose file does not exist. The
 * drawer's downloads item is then opened with storage permission granted, and the test checks that
 * only the real song is listed, that the filter works and that a tap queues the song offline.
 * Reading that song's file back through LocalFileDataSource must give the bytes of the served
 * tone-a.wav. After each test the activity is paused and stopped and the server is stopped.
 */
package com.dorlerel.laguanakmuslim.albums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.AdsActivity;
import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.OfflineSongAdapter;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.DownloadSongTest;
import com.dorlerel.laguanakmuslim.server.serverutil.LocalFileDataSource;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class SongByCategoryFragmentTest {

    private SongServer server;
    private ActivityController<SholawatOnlineMain> controller;

    @After
    public void stop() {
        // stopped, so that its lists leave the bus
        controller.pause().stop();
        server.stop();
    }

    @Test
    public void listsPresentDownloadsFiltersAndPlaysOneFromItsEncryptedFile() throws Exception {
        Host.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
        // awaitDownloads(1) blocks until the one download has finished.
        new ServerHelper(app).downloadSong(DownloadSongTest.song(server));
        DownloadSongTest.awaitDownloads(1);
        // a recorded download whose file is gone is not listed
        SongDetail gone = new SongDetail("9", "1", "Doa", "Anak Sholeh", "x", "null", "null", "Hilang", "00:01",
                "", "1", "1", "1", "1");
        gone.setRank("song_9_");
        // The record is saved with "null" image fields and a url of "x".
        new PlaylistStore(app).save(gone);

        // the drawer's downloads item, with the storage permission granted
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdsActivity.adSdk = "admob";
        controller = Robolectric.buildActivity(SholawatOnlineMain.class).setup();
        SholawatOnlineMain main = controller.get();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_downloads));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.downloads))
                .getView().findViewById(R.id.rv_song_by_cat);
        // The list is filled off the main thread. The loop polls for up to 1500 rounds of 20 ms
        // (about 30 seconds), idling the main looper each round so that the result can be
        // delivered.
        for (int i = 0; i < 1500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A measure and layout make the list create its child views, so getChildAt(0) is the first
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Doa Makan", ((TextView) list.getChildAt(0).findViewById(R.id.tv_songlist_name)).getText());

        OfflineSongAdapter adapter = (OfflineSongAdapter) list.getAdapter();
        // "tidur" matches nothing. "makan" brings back the "Doa Makan" row, and a new layout
        // rebinds it before the tap.
        adapter.getFilter().filter("tidur");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getItemCount());
        adapter.getFilter().filter("makan");
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1000, 1000);

        list.getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        // The queue is marked offline, and the queued song's url is the local file path ending in
        // /temp/song_1_.
        assertFalse(AppConfig.queueOnline);
        String path = AppConfig.songs.get(AppConfig.queuePosition).getUrl();
        assertTrue(path.endsWith("/temp/song_1_"));

        // what PlayerService's source reads from that file is the served clip
        LocalFileDataSource source = new LocalFileDataSource(app, path);
        source.open(new DataSpec(Uri.fromFile(new File(path))));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        // Reads in 1000-byte chunks until read returns -1. The collected bytes must equal the
        // served file exactly.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            played.write(buffer, 0, n);
        }
        assertArrayEquals(Files.readAllBytes(new File("stubs/songserver/files/tone-a.wav").toPath()), played.toByteArray());
    }
}
