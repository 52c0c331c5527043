/*
 * Tests EncryptedSongStore against a local SongServer. A clip is downloaded through the store into
 * the app's temp folder. The test then checks that the file on disk differs from the served bytes
 * and that LocalFileDataSource plays it back whole or from a given position for a given length. It
 * also checks that the download is recorded in PlaylistStore with the file name as its rank and a
 * local cover path. A cover that does not decode as an image still leaves the song recorded. JUnit
 * creates a new instance for each test, so each test starts its own server and @After stops it.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class EncryptedSongStoreTest {

    private final SongServer server = startServer();

    private static SongServer startServer() {
        try {
            return SongServer.start();
        } catch (Exception e) {
            // A field initializer of a class with only the default constructor cannot throw a
            // checked exception, so the failure is wrapped.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Downloads the served clip of a song encrypted into the downloads folder, as the song menu does. */
    public static File download(SongServer server, SongDetail song) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(com.dorlerel.laguanakmuslim.R.string.app_name) + "/temp");
        dir.mkdirs();
        EncryptedSongStore store = EncryptedSongStore.getInstance();
        // The store is given its context and name before downloadSong uses it.
        store.init(app, "mp3download");
        // The request runs synchronously on the test thread; only the body's source is handed to
        // the store, which writes the file.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(song.getUrl()).build()).execute();
        // The file is named song plus the id, so song 7 is written to temp/song7.
        store.downloadSong(new File(dir, "song" + song.getId()).getAbsolutePath(), response.body().source(), song);
        PlaylistStore playlists = new PlaylistStore(app);
        // Waits up to 600 passes of 50 ms for the first record; the store starts empty because
        // Robolectric resets preferences for each test.
        for (int i = 0; i < 600 && playlists.getDownloadedSongs().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new File(dir, "song" + song.getId());
    }

    @Test
    public void aDownloadIsStoredEncryptedAndPlaysBackAsServed() throws Exception {
        String base = server.apiUrl().replace("api.php", "files/");
        SongDetail song = new SongDetail("7", "1", "Doa", "Anak Sholeh", base + "tone-a.wav", base + "song.png",
                base + "song.png", "Doa Makan", "00:01", "", "1", "1", "10", "2");
        File file = download(server, song);
        byte[] served = Files.readAllBytes(new File("stubs/songserver/files/tone-a.wav").toPath());
        // Only the raw file is read here, so the encrypted bytes must differ from the plain clip.
        assertFalse(Arrays.equals(served, Files.readAllBytes(file.toPath())));

        SongDetail stored = new PlaylistStore(RuntimeEnvironment.getApplication()).getDownloadedSongs().get(0);
        assertEquals("song7", stored.getRank());
        assertTrue(new File(stored.getImageBig()).isFile());

        LocalFileDataSource source = new LocalFileDataSource(RuntimeEnvironment.getApplication(), file.getAbsolutePath());
        source.open(new DataSpec(Uri.fromFile(file)));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        // Reads in chunks of at most 1000 bytes until the source reports -1 at the end of the
        // decrypted data.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            played.write(buffer, 0, n);
        }
        source.close();
        assertArrayEquals(served, played.toByteArray());
    }

    @Test
    public void aDownloadPlaysFromASpecsPositionForItsLengthAgainAfterClose() throws Exception {
        String base = server.apiUrl().replace("api.php", "files/");
        File file = download(server, new SongDetail("7", "1", "Doa", "Anak Sholeh", base + "tone-a.wav",
                base + "song.png", base + "song.png", "Doa Makan", "00:01", "", "1", "1", "10", "2"));
        byte[] served = Files.readAllBytes(new File("stubs/songserver/files/tone-a.wav").toPath());
        LocalFileDataSource source = new LocalFileDataSource(RuntimeEnvironment.getApplication(), file.getAbsolutePath());
        // a seek back closes the source and opens it again before the place already read
        for (int position : new int[]{1000, 100}) {
            // The spec asks for 500 bytes from the position: bytes 1000 to 1499 first, then 100 to
            // 599, which starts before the first range's end.
            source.open(new DataSpec(Uri.fromFile(file), position, 500));
            ByteArrayOutputStream played = new ByteArrayOutputStream();
            // 500 bytes take at least two reads of this 300-byte buffer, for example 300 and then
            // 200.
            byte[] buffer = new byte[300];
            for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
                played.write(buffer, 0, n);
            }
            source.close();
            assertArrayEquals(Arrays.copyOfRange(served, position, position + 500), played.toByteArray());
        }
    }

    @Test
    public void aCoverThatIsNoImageLeavesTheDownloadRecordedWithoutIt() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes it: to null
        String base = server.apiUrl().replace("api.php", "files/");
        // Both cover URLs point at a WAV file, so the cover cannot be decoded.
        download(server, new SongDetail("7", "1", "Doa", "Anak Sholeh", base + "tone-a.wav",
                base + "tone-b.wav", base + "tone-b.wav", "Doa Makan", "00:01", "", "1", "1", "10", "2"));
        // The song is still recorded, and its big-image path is the text "null" rather than a
        // file.
        assertEquals("null", new PlaylistStore(RuntimeEnvironment.getApplication()).getDownloadedSongs().get(0).getImageBig());
    }
}
