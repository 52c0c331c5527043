/*
 * Shows an offline playlist and lets the user add device songs to it. The screen keeps its own
 * songs list, filled from the intent's PlaylistSongs and rendered by the adapter. After the
 * interstitial, a tap hands that list to SholawatByOffline.play, which makes it the queue. The add
 * button opens a dialog that lists every MediaStore song with a SelectableSongAdapter. On confirm
 * the picks are written to PlaylistStore, and the list is reloaded from the store so the screen
 * shows what was saved.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.OfflineSongAdapter;
import com.dorlerel.laguanakmuslim.adapter.SelectableSongAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import java.util.ArrayList;

/**
 * An offline playlist (extra serveritem): its songs, played from their files, and the device's
 * songs picked into it.
 */
public class SholawatByOFFPlaylistActivity extends AppCompatActivity {

    private PlaylistSongs playlist;
    /**
     * Created here and only cleared and refilled in place, so the adapter built in onCreate keeps
     * rendering it.
     */
    private ArrayList<SongDetail> songs = new ArrayList<>();
    private OfflineSongAdapter adapter;
    private PlaylistStore store;
    private ServerHelper serverHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_off_playlist);
        playlist = (PlaylistSongs) getIntent().getSerializableExtra("serveritem");
        setTitle(playlist.getName());
        // Opened once per screen and used by the picker dialog to write and reread the playlist.
        store = new PlaylistStore(this);
        songs.addAll(playlist.getSongs());

        serverHelper = new ServerHelper(this, new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                // Offline songs play through the shared static helper, which replaces the queue on
                // every tap.
                SholawatByOffline.play(SholawatByOFFPlaylistActivity.this, songs, position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_off_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OfflineSongAdapter(this, songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                serverHelper.showInterstitial(position, "");
            }

            @Override
            public void onFinished() {
            }
        }, "playlist");
        recyclerView.setAdapter(adapter);
        findViewById(R.id.button_add_songs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSongPicker();
            }
        });
        serverHelper.loadInterstitial();
    }

    // The device's songs with a checkbox each; the picked ones are added to the playlist
    private void showSongPicker() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_dialog_select_songs);
        final Button addButton = (Button) dialog.findViewById(R.id.button_select_add);
        // With a null selection and null args, loadSongs returns every song in MediaStore's
        // external audio table, sorted by title.
        final SelectableSongAdapter picker = new SelectableSongAdapter(this, SholawatByOffline.loadSongs(this, null, null),
                new ItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_select);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(picker);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addSong first deletes an existing row for the same playlist and song id, so
                // picking a song already in the playlist moves it to the end instead of adding it
                // twice.
                for (SongDetail song : picker.getSelectedSongs()) {
                    store.addSongToPlaylist(playlist.getId(), song);
                }
                // The list is reloaded from the store instead of having the picks appended, so it
                // matches the saved order; loadPlaylists(false) reads only offline playlists, and
                // the match is by id.
                for (PlaylistSongs stored : store.loadPlaylists(false)) {
                    if (stored.getId().equals(playlist.getId())) {
                        songs.clear();
                        songs.addAll(stored.getSongs());
                    }
                }
                // A full refresh, since clear and addAll may have reordered any row.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
