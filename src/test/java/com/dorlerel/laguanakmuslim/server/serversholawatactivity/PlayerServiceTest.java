/*
 * Drives PlayerService through Robolectric by sending it action intents, with a SongServer started
 * for each test and its api URL written into AppConfig. Setup puts one song into the static queue
 * AppConfig.songs, sets position 0 and online play, and clears sticky bus events so each test sees
 * only what the service posts. Most tests then wait for the ExoPlayer to report playing and check
 * the sticky SongEntry, the recent-songs store, the equalizer row, pause, resume and stop, and
 * media-button forwarding. tearDown destroys the service only while it still has an instance, so a
 * test that destroyed it itself is not destroyed twice.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.Ui;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;

import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EncryptedSongStoreTest;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.MediaButtonIntentReceiver;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SongServer server;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
        // The file base comes from the api URL: if it ends in ".../api.php", base ends in
        // ".../files/", so the song URL becomes ".../files/tone-b.wav".
        String base = server.apiUrl().replace("api.php", "files/");
        // AppConfig fields are static and outlive a test, so the queue is rebuilt here each time.
        AppConfig.songs.clear();
        AppConfig.songs.add(new SongDetail("3", "1", "Doa", "Anak Sholeh", base + "tone-b.wav", base + "song.png",
                base + "song.png", "Doa Belajar", "00:01", "", "1", "1", "10", "2"));
        AppConfig.queuePosition = 0;
        AppConfig.queueOnline = true;
        // Without this, getStickyEvent could return a SongEntry posted during an earlier test.
        EventBusProvider.getBus().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        // getInstance is null once the service has been destroyed, as the stop test asserts.
        if (PlayerService.getInstance() != null) {
            service.destroy();
        }
        server.stop();
    }

    private void send(String action) {
        Intent intent = new Intent(app, PlayerService.class).setAction(action);
        // The controller is created on the first send only; later actions go to the same instance
        // through startCommand, with flags 0 and start id 1.
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Lets the player's threads and the main looper run until it has played (the clips are short). */
    private static void awaitPlaying() throws InterruptedException {
        // A one-element array so the anonymous listener can write a result the loop can read.
        final boolean[] played = {false};
        PlayerService.exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The OR keeps true once playing has been seen, even if the short clip ends or
                // pauses before the loop checks.
                played[0] |= isPlaying;
            }
        });
        // At most 1200 rounds of a 25 ms sleep plus 25 ms of main looper time, about 30 seconds,
        // stopping early once playing was seen; the sleep lets the player's own threads run while
        // idleFor advances the main looper.
        for (int i = 0; i < 1200 && !played[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(played[0]);
    }

    @Test
    public void aTappedSongPlaysFromTheServerAndIsAnnouncedAndRecorded() throws Exception {
        send("action.ACTION_PLAY");
        awaitPlaying();
        assertTrue(PlayerService.isPlaying());
        // "3" is the song setUp put into the queue.
        assertEquals("3", EventBusProvider.getBus().getStickyEvent(SongEntry.class).getId());
        // The first argument picks the online or the downloaded list of recent songs, as the
        // downloaded-song test shows by checking both.
        assertEquals("3", new PlaylistStore(app).loadRecentSongs(true, "15").get(0).getId());
    }

    @Test
    public void atASongsEndTheNextSongOfTheQueuePlaysRoundAtItsEnd() throws Exception {
        SongDetail last = AppConfig.songs.get(0);
        // Song "4" goes in at index 0, which moves the setUp song to index 1, the end of the
        // queue.
        AppConfig.songs.add(0, new SongDetail("4", "1", "Doa", "Anak Sholeh", last.getUrl(), last.getImageBig(),
                last.getImageSmall(), "Doa Tidur", "00:01", "", "1", "1", "10", "2"));
        // Starting at the last position, the song's end wraps the queue round to position 0, so
        // song "4" plays next.
        AppConfig.queuePosition = 1;
        send("action.ACTION_PLAY");
        Ui.waitFor(() -> AppConfig.queuePosition == 0 && PlayerService.exoPlayer.isPlaying());
        assertEquals("4", EventBusProvider.getBus().getStickyEvent(SongEntry.class).getId());
    }

    @Test
    public void thePlayingSongsRowShowsTheEqualizer() throws Exception {
        Host.start();
        send("action.ACTION_PLAY");
        awaitPlaying();
        SongDetail playing = AppConfig.songs.get(0);
        // The rows are a copy of the queue plus a song "4" that is not playing, so only row 0
        // matches the playing song.
        ArrayList<SongDetail> rows = new ArrayList<>(AppConfig.songs);
        rows.add(new SongDetail("4", "1", "Doa", "Anak Sholeh", playing.getUrl(), playing.getImageBig(),
                playing.getImageSmall(), "Doa Tidur", "00:01", "", "1", "1", "10", "2"));
        SongAdapter2 adapter = new SongAdapter2(app, rows, null, "");
        int[] shown = new int[2];
        for (int i = 0; i < 2; i++) {
            // A FrameLayout serves as the parent the holder's view is inflated against.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            shown[i] = row.itemView.findViewById(R.id.equalizer_view).getVisibility();
        }
        // Row 0, the playing song, shows the equalizer; row 1 hides it with GONE.
        assertArrayEquals(new int[]{View.VISIBLE, View.GONE}, shown);
    }

    @Test
    public void aDownloadedSongPlaysFromItsEncryptedFile() throws Exception {
        SongDetail song = AppConfig.songs.get(0);
        // The URL is replaced by the path of the downloaded encrypted file, so playback reads it
        // from disk.
        song.setUrl(EncryptedSongStoreTest.download(server, song).getAbsolutePath());
        // With an offline queue the song is recorded in the downloaded list, and the online list
        // stays empty.
        AppConfig.queueOnline = false;
        send("action.ACTION_PLAY");
        awaitPlaying();
        assertEquals("3", new PlaylistStore(app).loadRecentSongs(false, "15").get(0).getId());
        assertTrue(new PlaylistStore(app).loadRecentSongs(true, "15").isEmpty());
    }

    @Test
    public void toggleDoesPauseAndResumeAndStopEndsTheService() throws Exception {
        send("action.ACTION_PLAY");
        awaitPlaying();
        // Toggling takes effect within startCommand, so isPlaying is checked without waiting.
        send("action.ACTION_TOGGLE");
        assertFalse(PlayerService.isPlaying());
        send("action.ACTION_TOGGLE");
        assertTrue(PlayerService.isPlaying());
        send("action.ACTION_STOP");
        assertFalse(PlayerService.isPlaying());
        // Stop makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Destroying clears the static instance and player, so tearDown then skips its own
        // destroy.
        service.destroy();
        assertNull(PlayerService.getInstance());
        assertNull(PlayerService.exoPlayer);
    }

    @Test
    public void aMediaButtonKeyDownSendsTheToggleOnlyWhileTheServiceLives() {
        // A headset-hook key press, the kind of media button the receiver handles.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // The manifest's receiver for the key, registered as the system would deliver to it
        assertEquals(MediaButtonIntentReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(button, 0).get(0).activityInfo.name);
        // The broadcasts below reach this registered instance of the receiver.
        app.registerReceiver(new MediaButtonIntentReceiver(), new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        app.sendOrderedBroadcast(button, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Before the service exists, the key press starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        send("action.ACTION_PLAY");
        // Clears anything already recorded, so the next started service read is the one the
        // receiver sent.
        shadowOf(app).clearStartedServices();
        app.sendOrderedBroadcast(button, null);
        shadowOf(Looper.getMainLooper()).idle();
        // While the service lives, the receiver sends it the toggle action.
        assertEquals("action.ACTION_TOGGLE", shadowOf(app).getNextStartedService().getAction());
    }
}
