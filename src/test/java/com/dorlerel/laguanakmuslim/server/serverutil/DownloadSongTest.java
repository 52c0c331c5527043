package com.dorlerel.laguanakmuslim.server.serverutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.dorlerel.laguanakmuslim.model.SongDetail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadSongTest {

    /** A catalogue song as the server lists it (id 1, "Doa Makan", tone-a.wav). */
    public static SongDetail song(SongServer server) {
        String base = server.apiUrl().replace("api.php", "files/");
        return new SongDetail("1", "1", "Doa", "Anak Sholeh", base + "tone-a.wav", base + "song.png",
                base + "song.png", "Doa Makan", "00:01", "", "1", "1", "100", "20");
    }

    /** Lets the download's threads and the main looper run until the store has recorded count songs. */
    public static void awaitDownloads(int count) throws InterruptedException {
        PlaylistStore store = new PlaylistStore(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && store.getDownloadedSongs().size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, store.getDownloadedSongs().size());
    }

    @Test
    public void aSongIsCountedFetchedStoredEncryptedWithItsCoverAndRecorded() throws Exception {
        SongServer server = SongServer.start();
        try {
            AppConfig.apiUrl = server.apiUrl();
            Application app = RuntimeEnvironment.getApplication();
            new ServerHelper(app).downloadSong(song(server));
            awaitDownloads(1);

            SongDetail stored = new PlaylistStore(app).getDownloadedSongs().get(0);
            File file = new File(Environment.getExternalStorageDirectory(), "Lagu Anak Muslim/temp/" + stored.getRank());
            byte[] served = Files.readAllBytes(new File("stubs/songserver/files/tone-a.wav").toPath());
            assertTrue(file.isFile() && file.length() > served.length);
            try (InputStream decrypted = EncryptedSongStore.getInstance().openDecryptedStream(file.getAbsolutePath())) {
                assertArrayEquals(served, decrypted.readAllBytes());
            }
            assertTrue(new File(stored.getPath()).isFile());
            assertTrue(HttpHelper.post(server.apiUrl(), new ServerHelper(app).getAPIRequest("all_songs", 1, "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", null)).contains("\"total_download\":\"21\""));
        } finally {
            server.stop();
        }
    }
}
