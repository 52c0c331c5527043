/*
 * Searches the server for songs matching AppConfig.searchText and lists them, loading another page
 * each time the list is scrolled to its end. loadSongs posts a "song_search" request for the
 * current page through PlaylistSongsTask. The result either appends songs and advances the page,
 * marks the end of the results, or sets an error that updateEmptyState shows. A tap goes to
 * ServerHelper, whose play callback copies the found songs into the shared AppConfig queue and
 * starts PlayerService. A submitted query resets the paging state and starts again from page one.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongsPageCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.network.task.PlaylistSongsTask;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs found for AppConfig.searchText, page by page, played like the other song lists.
 */
public class SongSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private SongAdapter2 adapter;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;

    private ArrayList<SongDetail> songs;
    private String errorMessage;
    private ServerHelper serverClient;
    /**
     * Next page to request; starts at 1, grows by one after each page that brings songs, and
     * resets on a new query.
     */
    private int page = 1;
    /**
     * noMoreSongs stops paging after an empty page; isLoading blocks a second load-more while one
     * runs; isLoadingMore tells the callbacks that a footer was added and that the adapter already
     * exists.
     */
    private Boolean noMoreSongs = false;
    private Boolean isLoadingMore = false;
    private Boolean isLoading = false;

    public SongSearchFragment() {
    }

    private void loadSongs() {
        // Without a network nothing is requested, and the no-internet message fills the empty
        // view.
        if (serverClient.isNetworkAvailable()) {
            new PlaylistSongsTask(new SongsPageCallback() {
                @Override
                public void onFinished() {
                    // the null footer of a load-more goes before the page is appended
                    if (isLoadingMore) {
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // On a first load with nothing listed yet, only the spinner is shown while the
                    // request runs.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String response, String errorCode, String msg, ArrayList<SongDetail> songList) {
                    // Results that arrive after the fragment has left its activity are dropped,
                    // since getString and the views need the activity.
                    if (getActivity() != null) {
                        // response "1" means the task parsed the reply; errorCode "-1" is treated
                        // as unauthorized access and shown in a dialog with the server's message.
                        // A parsed page with no songs ends paging.
                        if (response.equals("1")) {
                            if (!errorCode.equals("-1")) {
                                if (songList.size() == 0) {
                                    noMoreSongs = true;
                                    errorMessage = getString(R.string.no_song);
                                    updateEmptyState();
                                } else {
                                    songs.addAll(songList);
                                    // Example: page 1 returns 10 songs, so songs holds 10 and the
                                    // next load asks for page 2.
                                    page++;
                                    updateSongList();
                                }
                            } else {
                                serverClient.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Cleared on every handled outcome, so the scroll listener may ask for the
                        // next page again.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, serverClient.getAPIRequest("song_search", page, "", "", AppConfig.searchText, "songs", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.no_internet);
            updateEmptyState();
        }
    }

    private void updateSongList() {
        // The first page builds the adapter and attaches it; later pages only notify the existing
        // adapter, which already holds the shared songs list.
        if (!isLoadingMore) {
            adapter = new SongAdapter2(getActivity(), songs, new ItemClickCallback() {
                @Override
                public void onFinished() {
                }

                @Override
                public void onItemClick(int position) {
                    // Only the position goes to ServerHelper here; playback is started by the
                    // PlayCallback given to ServerHelper in onCreateView.
                    serverClient.showInterstitial(position, "");
                }
            }, "server");
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.server_act_song_by_cat, container, false);

        serverClient = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String listType) {
                // The shared queue is emptied and refilled from this fragment's songs, and the
                // position is stored before PlayerService gets the play action.
                AppConfig.queueOnline = true;
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.newQueue = true;
                AppConfig.queuePosition = position;
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));

        // Created before the first loadSongs below; it is the same list later handed to the
        // adapter.
        songs = new ArrayList<>();
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int numPage, int totalItems) {
                // A null entry is appended as the footer row. The load is posted to the handler,
                // so it starts on a later turn of the main loop, after the insert notice, with
                // isLoadingMore set for the callbacks.
                if (!noMoreSongs && !isLoading) {
                    isLoading = true;
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size());
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isLoadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();

        serverClient.loadInterstitial();
        setHasOptionsMenu(true);
        return rootView;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView; a search happens only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (serverClient.isNetworkAvailable()) {
                page = 1;
                noMoreSongs = false;
                isLoadingMore = false;
                // Spaces are written as %20 before the text is stored: "sholawat nabi" becomes
                // "sholawat%20nabi".
                AppConfig.searchText = query.replace(" ", "%20");
                // Clearing and notifying before the load makes the first page rebuild the adapter,
                // since isLoadingMore is now false.
                songs.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                loadSongs();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled, also when there is no network.
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    public void updateEmptyState() {
        // With songs the list is shown. Otherwise the empty view is rebuilt: a layout is picked by
        // which of three messages errorMessage holds, and its retry button calls loadSongs again.
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removing old children first keeps repeated errors from stacking message views.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View msgView = null;
            if (errorMessage.equals(getString(R.string.no_song))) {
                msgView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.no_internet))) {
                msgView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                msgView = inflater.inflate(R.layout.layout_err_server, null);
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
}
