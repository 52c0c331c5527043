package com.dorlerel.laguanakmuslim.albums;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.adapter.SongMenu;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByMyPlaylist;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import songserver.SongServer;

/** The My music screens, each fragment hosted in a plain AppCompatActivity (none casts its host). */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    private final PlaylistStore store = new PlaylistStore(RuntimeEnvironment.getApplication());
    private AppCompatActivity host;

    private static SongServer server;

    /** A song as the song server stand-in gives it (its files served by it). */
    public static SongDetail song(String id) {
        String base = server.apiUrl().replace("api.php", "files/");
        return new SongDetail(id, "1", "Doa", "Anak Sholeh", base + "tone-b.wav", base + "song.png", base + "song.png",
                "Song " + id, "00:01", "", "1", "4", "10", "2");
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = SongServer.start();
        }
        Host.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppConfig.deviceId = "";
    }

    private RecyclerView show(Fragment fragment, int listId) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(listId);
    }

    /** Taps the row at position and returns the song the player was asked to play. */
    private SongDetail play(RecyclerView list, int position, AppCompatActivity activity) {
        SongMenu.tap(list, position, R.id.ll_songlist);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("action.ACTION_PLAY", started.getAction());
        return AppConfig.songs.get(AppConfig.activeDownloads);
    }

    @Test
    public void myPlaylistsAddOpenPlayAndRemove() {
        store.addSongToPlaylist(store.addPlaylist("Pagi", true).get(0).getId(), song("1"));
        store.addSongToPlaylist(store.loadPlaylists(true).get(0).getId(), song("2"));
        RecyclerView grid = show(new MyPlaylistFragment(), R.id.rv_myplaylist);

        host.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Malam");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertEquals("Playlist added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Malam", store.loadPlaylists(true).get(1).getName());

        SongMenu.tap(grid, 0, R.id.ll_myplaylist);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("Pagi", ((PlaylistSongs) open.getSerializableExtra("serveritem")).getName());
        SholawatByMyPlaylist screen = Robolectric.buildActivity(SholawatByMyPlaylist.class, open).setup().get();
        RecyclerView songs = screen.findViewById(R.id.rv_song_by_cat);
        assertEquals("2", play(songs, 1, screen).getId());

        SongMenu.tap(songs, 0, R.id.iv_songlist_option);
        assertEquals("Remove", SongMenu.item(R.id.popup_add_song).getTitle().toString());
        SongMenu.choose(R.id.popup_add_song);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("2", store.loadPlaylists(true).get(0).getSongs().get(0).getId());
        assertEquals(1, store.loadPlaylists(true).get(0).getSongs().size());
    }

    @Test
    public void favouritesListAndPlay() {
        store.addToFavorites(song("1"));
        store.addToFavorites(song("2"));
        RecyclerView list = show(new FavoriteSongsFragment(), R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1", play(list, 1, host).getId());
        assertEquals("fav", AppConfig.deviceId);
    }

    @Test
    public void recentlyPlayedListPlayAndFilter() {
        for (String id : new String[]{"1", "2", "3"}) {
            store.addRecentSong(song(id), true);
        }
        store.addRecentSong(song("4"), false);
        RecyclerView list = show(new RecentSholawatFragment(), R.id.rv_recent);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2", play(list, 1, host).getId());

        ((SongAdapter2) list.getAdapter()).getFilter().filter("song 3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
