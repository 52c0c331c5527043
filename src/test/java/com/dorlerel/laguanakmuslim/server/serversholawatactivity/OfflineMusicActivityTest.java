package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.Host;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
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

@RunWith(RobolectricTestRunner.class)
public class OfflineMusicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.buildContentProvider(DeviceMusic.class).create("media");
    }

    /** The row of the list that shows text, after letting pending work finish. */
    private static View row(RecyclerView list, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (hasText(list.getChildAt(c), text)) {
                    return list.getChildAt(c);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aDeviceAlbumListsItsSongsWhichPlayFromTheirFiles() throws Exception {
        Intent intent = new Intent(app, SholawatByOffline.class).putExtra("id", "12").putExtra("name", "Album Malam")
                .putExtra("type", app.getString(R.string.albums));
        SholawatByOffline album = Robolectric.buildActivity(SholawatByOffline.class, intent).setup().get();
        RecyclerView list = album.findViewById(R.id.rv_song_by_cat);
        row(list, "Lagu Malam").performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("action.ACTION_PLAY", shadowOf(app).getNextStartedService().getAction());
        assertTrue(AppConfig.autoDownload);
        assertEquals("/sdcard/Music/malam.wav", AppConfig.songs.get(AppConfig.activeDownloads).getDuration());
    }

    @Test
    public void deviceSongsArePickedIntoAnOfflinePlaylist() throws Exception {
        PlaylistStore store = new PlaylistStore(app);
        PlaylistSongs playlist = store.addPlaylist("Favorit", false).get(0);
        Intent intent = new Intent(app, SholawatByOFFPlaylistActivity.class).putExtra("serveritem", playlist);
        SholawatByOFFPlaylistActivity screen = Robolectric.buildActivity(SholawatByOFFPlaylistActivity.class, intent).setup().get();
        screen.findViewById(R.id.button_add_songs).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        row((RecyclerView) picker.findViewById(R.id.rv_select), "Lagu Pagi").findViewById(R.id.ll_select).performClick();
        picker.findViewById(R.id.button_select_add).performClick();

        row((RecyclerView) screen.findViewById(R.id.rv_off_playlist), "Lagu Pagi");
        assertEquals("Lagu Pagi", store.loadPlaylists(false).get(0).getSongs().get(0).getLyrics());
    }
}
