/*
 * Shows one list of server songs and starts playback from it. A banner's songs come whole in the
 * intent's "songs" extra. A category, album, artist or playlist is fetched one page at a time
 * through PlaylistSongsTask, and EndlessScrollListener asks for the next page as the user scrolls.
 * The adapter, the paging callback and the play callback all share one songs list, which pages
 * extend in place. A tap goes through ServerHelper's interstitial, then the play callback makes
 * the list the shared AppConfig queue and starts PlayerService.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongsPageCallback;
import com.dorlerel.laguanakmuslim.model.Category;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.network.task.PlaylistSongsTask;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs of a category, album, artist or server playlist, loaded page by page, or of a home
 * banner, which brings its songs along; a tapped song plays with this list as the queue.
 */
public class SholawatByKategori extends BaseActivity {

    private RecyclerView recyclerView;
    private SongAdapter2 adapter;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;

    /**
     * The list the adapter renders; it is created once in onCreate and then only appended to, so
     * the adapter keeps seeing each new page without being rebuilt.
     */
    private ArrayList<SongDetail> songs;
    /**
     * type picks the request method and, joined with id, forms the key stored in
     * AppConfig.queueSource; errorMessage decides which empty layout updateEmptyState inflates.
     */
    private String type, id, errorMessage;
    private ServerHelper serverHelper;
    /**
     * Next page to request: it starts at 1 and advances only after a page that brought songs, so a
     * failed or empty request asks for the same page again.
     */
    private int page = 1;
    /**
     * endReached is set by the first empty page and stops scroll loading; loading stays true while
     * a request is in flight so scroll events don't start a second one.
     */
    private Boolean endReached = false, loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into the content_frame container instead of being set
        // with setContentView.
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.server_act_song_by_cat, contentFrame);

        type = getIntent().getStringExtra("type");
        String name;
        // A server playlist arrives as a serialized Category in "serveritem"; every other type
        // brings id and name as plain string extras.
        if (type.equals(getString(R.string.playlist))) {
            Category playlist = (Category) getIntent().getSerializableExtra("serveritem");
            id = playlist.getId();
            name = playlist.getName();
        } else {
            id = getIntent().getStringExtra("id");
            name = getIntent().getStringExtra("name");
        }
        getSupportActionBar().setTitle(name);

        serverHelper = new ServerHelper(this, new PlayCallback() {
            @Override
            public void onPlay(int position, String listType) {
                // The queue is replaced only when it comes from another list.
                AppConfig.queueOnline = true;
                // Example: a second tap in album 12 finds queueSource already equal to type plus
                // "12", so only queuePosition changes; a tap after another list has played
                // replaces the whole queue and sets newQueue.
                if (!AppConfig.queueSource.equals(type + id)) {
                    AppConfig.songs.clear();
                    AppConfig.songs.addAll(songs);
                    AppConfig.queueSource = type + id;
                    AppConfig.newQueue = true;
                }
                AppConfig.queuePosition = position;
                Intent intent = new Intent(SholawatByKategori.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        songs = new ArrayList<>();
        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter runs in "server" mode; a row tap goes to showInterstitial, which later calls
        // the PlayCallback above with the same position.
        adapter = new SongAdapter2(this, songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                serverHelper.showInterstitial(position, "");
            }

            @Override
            public void onFinished() {
            }
        }, "server");
        recyclerView.setAdapter(adapter);
        // Preloads the ad so one may be ready by the first tap; while none is loaded, a tap plays
        // at once.
        serverHelper.loadInterstitial();

        // Banner songs are complete already, so no scroll listener is attached and no request is
        // made; errorMessage is set first because updateEmptyState reads it when the list is
        // empty.
        if (type.equals(getString(R.string.banner))) {
            songs.addAll((ArrayList<SongDetail>) getIntent().getSerializableExtra("songs"));
            errorMessage = getString(R.string.no_song);
            updateEmptyState();
        } else {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int numPage, int totalItems) {
                    // The listener may fire many times while scrolling; the two flags keep it from
                    // requesting past the end or overlapping a request. Its numPage is ignored in
                    // favour of the page field.
                    if (!endReached && !loading) {
                        loadSongs();
                    }
                }
            });
            loadSongs();
        }
    }

    /**
     * Grants or denies writing to external storage, the permission downloads into external storage
     * need.
     */
    @Override
    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void loadSongs() {
        // Without a network no request is made and the no-internet layout is shown; its retry
        // button calls this method again.
        if (!serverHelper.isNetworkAvailable()) {
            errorMessage = getString(R.string.no_internet);
            updateEmptyState();
            return;
        }
        String method;
        // Maps the screen type to the server method name; an unknown type returns before loading
        // is set, so nothing is requested.
        if (type.equals(getString(R.string.categories))) method = "cat_songs";
        else if (type.equals(getString(R.string.albums))) method = "album_songs";
        else if (type.equals(getString(R.string.artist))) method = "artist_songs";
        else if (type.equals(getString(R.string.playlist))) method = "playlist_songs";
        else return;
        // Set before the task starts so scroll events that arrive meanwhile are ignored until
        // onResult clears it.
        loading = true;
        new PlaylistSongsTask(new SongsPageCallback() {
            @Override
            public void onFinished() {
                // The spinner replaces the list only while nothing is shown yet; later pages load
                // under the visible list.
                if (songs.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String response, String errorCode, String msg, ArrayList<SongDetail> songList) {
                // If the activity is closing, the result is dropped and its views are left alone.
                if (isFinishing()) return;
                // Outcomes in order: a response other than "1" is a server error; errorCode "-1"
                // is unauthorized access, also shown in a dialog with the server's msg; an empty
                // page marks the end; otherwise the page is appended.
                if (!response.equals("1")) {
                    errorMessage = getString(R.string.err_server);
                } else if (errorCode.equals("-1")) {
                    errorMessage = getString(R.string.error_unauth_access);
                    serverHelper.showErrorDialog(errorMessage, msg);
                } else if (songList.size() == 0) {
                    endReached = true;
                    errorMessage = getString(R.string.no_song);
                } else {
                    songs.addAll(songList);
                    adapter.notifyDataSetChanged();
                    // Example: page 1 returns songs, so page becomes 2 and the next scroll load
                    // asks for page 2.
                    page++;
                }
                // Runs for every outcome; once songs are listed it just keeps the list visible, so
                // an error on a later page shows no error layout.
                updateEmptyState();
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        }, serverHelper.getAPIRequest(method, page, "", id, "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Shows the list when it has songs; otherwise rebuilds the empty view from errorMessage, which
     * must be set by then. The no-internet and server-error texts have their own layouts, any
     * other message the no-data layout, and each layout's retry button calls loadSongs.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Clears the previous message view so repeated calls don't stack layouts.
        emptyView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View msgView;
        // The message is matched by its text against the same string resources that loadSongs
        // stores.
        if (errorMessage.equals(getString(R.string.no_internet))) {
            msgView = inflater.inflate(R.layout.layout_err_internet, null);
        } else if (errorMessage.equals(getString(R.string.err_server))) {
            msgView = inflater.inflate(R.layout.layout_err_server, null);
        } else {
            msgView = inflater.inflate(R.layout.layout_err_nodata, null);
        }
        ((TextView) msgView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        msgView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        emptyView.addView(msgView);
    }
}
