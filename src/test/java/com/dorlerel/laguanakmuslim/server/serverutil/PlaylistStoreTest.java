/*
 * Exercises PlaylistStore under Robolectric. The tests check that playlists are kept separately
 * for the online part and the offline part. They check that recent songs are kept newest first,
 * once per song and cut to a limit, and that favourites take no duplicates. They also check that
 * saved downloads keep their rank and that loadOffline and sync switch AppConfig's offline state.
 * ids joins song ids in list order, so "12" means song 1 and then song 2.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    private final PlaylistStore store = new PlaylistStore(RuntimeEnvironment.getApplication());

    static SongDetail song(String id) {
        return new SongDetail(id, "1", "Doa", "Anak Sholeh", "http://host/files/" + id + ".wav", "big", "small",
                "Song " + id, "00:01", "", "1", "1", "10", "2");
    }

    private static String ids(ArrayList<SongDetail> songs) {
        StringBuilder b = new StringBuilder();
        for (SongDetail s : songs) {
            b.append(s.getId());
        }
        return b.toString();
    }

    @Test
    public void playlistsOfTheOnlineAndOfflinePartStayApart() {
        store.addPlaylist("Pagi", true);
        ArrayList<PlaylistSongs> online = store.addPlaylist("Malam", true);
        ArrayList<PlaylistSongs> offline = store.addPlaylist("Rumah", false);
        // addPlaylist returns every playlist of that part, so the second online playlist gives a
        // list of two.
        assertEquals(2, online.size());
        assertEquals("Malam", online.get(1).getName());
        assertEquals(1, offline.size());

        store.addSongToPlaylist(online.get(0).getId(), song("1"));
        store.addSongToPlaylist(online.get(0).getId(), song("2"));
        store.addSongToPlaylist(online.get(1).getId(), song("1"));
        store.addSongToPlaylist(offline.get(0).getId(), song("1"));
        assertEquals("12", ids(store.loadPlaylists(true).get(0).getSongs()));

        // Removing song 1 from the online part clears it from every online playlist and leaves the
        // offline playlist unchanged.
        store.removeSongFromPlaylist("1", true);
        assertEquals("2", ids(store.loadPlaylists(true).get(0).getSongs()));
        assertEquals("", ids(store.loadPlaylists(true).get(1).getSongs()));
        assertEquals("1", ids(store.loadPlaylists(false).get(0).getSongs()));
    }

    @Test
    public void recentSongsAreNewestFirstOncePerSongWithinTheLimit() {
        for (String id : new String[]{"1", "2", "3", "1"}) {
            store.addRecentSong(song(id), true);
        }
        store.addRecentSong(song("4"), false);
        // After adding 1, 2, 3 and 1 again, the re-added 1 moves to the front, giving 1, 3, 2; the
        // limit "2" keeps 1 and 3, and "15" keeps all three.
        assertEquals("13", ids(store.loadRecentSongs(true, "2")));
        assertEquals("132", ids(store.loadRecentSongs(true, "15")));
        assertEquals("4", ids(store.loadRecentSongs(false, "15")));
    }

    @Test
    public void favouritesAndDownloadsAreKeptWholeAndLoadedForOfflineUse() {
        store.addToFavorites(song("1"));
        // A second add of the same song leaves a single favourite.
        store.addToFavorites(song("1"));
        assertEquals("1", ids(store.getFavoriteSongs()));
        assertEquals("Song 1", store.getFavoriteSongs().get(0).getTitle());

        SongDetail downloaded = song("2");
        downloaded.setRank("file2");
        // The rank set before saving, here the file name, comes back from getDownloadedSongs.
        store.save(downloaded);
        assertEquals("file2", store.getDownloadedSongs().get(0).getRank());

        store.loadOffline();
        // loadOffline puts the downloaded songs into AppConfig and switches on offline mode; sync
        // switches it off again.
        assertTrue(AppConfig.offlineMode);
        assertEquals("2", ids(AppConfig.downloadedSongs));
        store.sync();
        assertFalse(AppConfig.offlineMode);
    }
}
