/*
 * Lists the device's songs for one album or artist and plays them from local files. onCreate picks
 * the MediaStore column from the type extra and fills the list through the static loadSongs. A tap
 * goes through ServerHelper's interstitial to the static play, which loads the list into the
 * AppConfig queue and starts PlayerService. SholawatByOFFPlaylistActivity also uses both static
 * methods.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.OfflineSongAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The device's songs of one album or artist (extras id, name, type), from MediaStore; a tapped
 * song plays from its file.
 */
public class SholawatByOffline extends AppCompatActivity {

    private ArrayList<SongDetail> songs;
    private ServerHelper serverHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_song_by_cat);
        setTitle(getIntent().getStringExtra("name"));
        // Any type other than the albums string falls back to filtering by artist id.
        String column = getIntent().getStringExtra("type").equals(getString(R.string.albums))
                ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        // The id is bound as a selection argument for the "?" placeholder rather than written into
        // the SQL text.
        songs = loadSongs(this, column + " = ?", new String[]{getIntent().getStringExtra("id")});

        serverHelper = new ServerHelper(this, new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                play(SholawatByOffline.this, songs, position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new OfflineSongAdapter(this, songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                serverHelper.showInterstitial(position, "");
            }

            @Override
            public void onFinished() {
            }
        }, "offline"));
        serverHelper.loadInterstitial();
    }

    /**
     * The device's songs that match the selection. A song keeps its file as its address and its
     * album id in the image fields, where the adapters find its cover.
     */
    public static ArrayList<SongDetail> loadSongs(Context context, String selection, String[] args) {
        ArrayList<SongDetail> songs = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        // The query may return null, which yields an empty list; rows come sorted by title.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, args, MediaStore.Audio.Media.TITLE);
        if (cursor == null)
            return songs;
        while (cursor.moveToNext()) {
            // Column indexes follow the projection: 0 id, 1 title, 2 artist, 3 album, 4 album id,
            // 5 duration in ms, 6 file path.
            String albumId = String.valueOf(cursor.getLong(4));
            // Example: 185000 ms gives 185 s, formatted below as "3:05" (185 / 60 = 3, 185 % 60 =
            // 5, padded to two digits).
            long seconds = cursor.getLong(5) / 1000;
            songs.add(new SongDetail(cursor.getString(0), "", cursor.getString(3), cursor.getString(2),
                    cursor.getString(6), albumId, albumId, cursor.getString(1),
                    String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60), "", "0", "0", "0", "0"));
        }
        // Closed after the loop; the list already holds every row it read.
        cursor.close();
        return songs;
    }

    // The list becomes the queue and the song at position plays from its (unencrypted) file
    static void play(Context context, ArrayList<SongDetail> songs, int position) {
        AppConfig.queueOnline = true;
        AppConfig.songs.clear();
        AppConfig.songs.addAll(songs);
        // The queue is replaced on every call and tagged with the fixed key "offline", so the next
        // tap in an online list sees a different source and copies its own songs in again.
        AppConfig.queueSource = "offline";
        AppConfig.queuePosition = position;
        context.startService(new Intent(context, PlayerService.class).setAction("action.ACTION_PLAY"));
    }
}
