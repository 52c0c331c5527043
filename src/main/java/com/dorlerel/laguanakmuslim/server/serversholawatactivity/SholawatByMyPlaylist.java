/*
 * Lists the songs of one user playlist passed in the intent and plays from them. songs comes from
 * the PlaylistSongs object, and the adapter, the play callback and updateEmptyState all use that
 * one list. A tap goes through ServerHelper's interstitial to the play callback, which makes this
 * list the shared AppConfig queue and starts PlayerService. The adapter runs in "playlist" mode,
 * and its onFinished call refreshes the empty state so an emptied list turns into a no-data
 * message.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import java.util.ArrayList;

/**
 * The songs of one of the user's playlists (extra "serveritem"); a tap plays the song, and the
 * song menu's "remove" takes it out of the playlist.
 */
public class SholawatByMyPlaylist extends AppCompatActivity {

    private PlaylistSongs playlist;
    private ArrayList<SongDetail> songs;
    private RecyclerView songView;
    private FrameLayout emptyContainer;
    private ServerHelper serverHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_song_by_cat);
        playlist = (PlaylistSongs) getIntent().getSerializableExtra("serveritem");
        setTitle(playlist.getName());
        // The list returned by getSongs is handed to the adapter as is, so the adapter and this
        // screen work on the same list.
        songs = playlist.getSongs();

        serverHelper = new ServerHelper(this, new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                // Like the other lists: the queue is copied only when another list owns it
                AppConfig.queueOnline = true;
                // Example: playlist id 7 gives the key "playlist7"; a second tap here only moves
                // queuePosition, while a tap after another list has played copies these songs in.
                if (!AppConfig.queueSource.equals("playlist" + playlist.getId())) {
                    AppConfig.songs.clear();
                    AppConfig.songs.addAll(songs);
                    AppConfig.queueSource = "playlist" + playlist.getId();
                    AppConfig.newQueue = true;
                }
                AppConfig.queuePosition = position;
                Intent intent = new Intent(SholawatByMyPlaylist.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        songView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        songView.setLayoutManager(new LinearLayoutManager(this));
        // Animates row changes, such as a song taken out of the list.
        songView.setItemAnimator(new DefaultItemAnimator());
        songView.setAdapter(new SongAdapter2(this, songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                serverHelper.showInterstitial(position, "");
            }

            @Override
            public void onFinished() {
                // the last song was removed
                updateEmptyState();
            }
        }, "playlist"));
        // Called once at start so an empty playlist shows its message straight away.
        updateEmptyState();
        serverHelper.loadInterstitial();
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            songView.setVisibility(View.VISIBLE);
        } else {
            songView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            // Inflated against the container for its layout params but not attached, so addView
            // below attaches it once.
            View empty = getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyContainer, false);
            // The no-data layout is reused without its retry button, as this screen has nothing to
            // load again.
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(empty);
        }
    }
}
