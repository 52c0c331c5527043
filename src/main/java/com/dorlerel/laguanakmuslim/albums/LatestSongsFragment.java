/*
 * Loads the server's latest songs page by page into a vertical list with search filtering, error
 * or empty views, and playback through the shared AppConfig queue. onCreateView resets the paging
 * fields, sets up the list and a scroll listener that asks for more pages, then requests page 1.
 * Each non-empty page is appended and advances page. On later pages, if this list owns the queue,
 * AppConfig.songs is replaced with the longer list and a PlaylistSongs event is posted. Between
 * onStart and onStop the fragment redraws on SongEntry events.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongsPageCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.network.task.PlaylistSongsTask;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestSongsFragment extends Fragment {

    /**
     * Backing list for the adapter. It is recreated in onCreateView and grows by one page per
     * successful response.
     */
    private ArrayList<SongDetail> songs;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private SongAdapter2 songAdapter;
    private FrameLayout emptyContainer;
    private String emptyMessage;
    private SearchView searchView;
    /**
     * Written into AppConfig.queueSource when this list's songs become the queue. It is checked on
     * later pages to decide whether to refresh that queue.
     */
    private String sourceTag = "lat";
    /**
     * Next page to request. It advances only when a page returns songs, so after two non-empty
     * pages it is 3.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty; the scroll listener then stops requesting.
     */
    private Boolean endReached = false;
    /**
     * False for the first load of a view, so updateAdapter creates the adapter. The scroll
     * listener sets it to true for every later page.
     */
    private Boolean loadingMore = false;
    /**
     * Blocks overlapping page requests. It is cleared in onResult after each response that arrives
     * while the activity exists.
     */
    private Boolean loading = false;
    private ServerHelper controller;
    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    /**
     * Sets a 3600-second minimum fetch interval plus the XML defaults. It must run before
     * fetchRemoteConfig, which uses the field set here.
     */
    private void initRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    private void fetchRemoteConfig() {
        // The listener is removed when the activity stops, and a successful result is only logged.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(logTag, "Config params updated: " + updated);
                        }
                    }
                });
    }

    /**
     * Requests "latest" for the current page. With no network it shows the no-internet view and
     * clears loading, so a later scroll can try again.
     */
    private void loadLatestSongs(){
        if (controller.isNetworkAvailable()) {
            PlaylistSongsTask pageLoadTask = new PlaylistSongsTask(new SongsPageCallback() {
                @Override
                public void onFinished() {
                    // Acts only while no songs are shown, so later pages do not hide the list
                    // behind the spinner.
                    if (LatestSongsFragment.this.songs.size() == 0) {
                        LatestSongsFragment.this.songs.clear();
                        LatestSongsFragment.this.emptyContainer.setVisibility(View.GONE);
                        LatestSongsFragment.this.recyclerView.setVisibility(View.GONE);
                        LatestSongsFragment.this.progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String errCode, String errMsg, ArrayList<SongDetail> songEntries) {
                    // Responses that arrive after the fragment has left its activity are ignored,
                    // since getString and the views need it.
                    if (getActivity() != null) {
                        // Only status "1" with an errCode other than "-1" carries songs. errCode
                        // "-1" shows an access-error dialog, and any other status shows the
                        // server-error view.
                        if (status.equals("1")) {
                            if (!errCode.equals("-1")) {
                                // An empty page ends paging. updateEmptyState shows the no-song
                                // view only if no earlier page loaded.
                                if (songEntries.size() == 0) {
                                    endReached = true;
                                    emptyMessage =  getString(R.string.no_song);
                                    updateEmptyState();
                                } else {
                                    LatestSongsFragment.this.songs.addAll(songEntries);
                                    // Only pages after the first can extend a queue this list
                                    // already owns. Example: with page 1's 20 songs queued as
                                    // "lat", page 2 adds 20 more, so the queue is replaced with
                                    // all 40 and queuePosition stays where it was.
                                    if (loadingMore) {
                                        if (AppConfig.queueSource.equals(sourceTag)) {
                                            AppConfig.songs.clear();
                                            AppConfig.songs.addAll(songs);
                                            try {
                                                // The event carries empty strings and a null list;
                                                // the updated songs themselves are in
                                                // AppConfig.songs. Any exception from posting is
                                                // printed and does not stop the page from being
                                                // added.
                                                EventBusProvider.getBus().post(new PlaylistSongs("", "", null));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Advanced after the queue sync and before updateAdapter, so
                                    // the next scroll requests the following page.
                                    page = page + 1;

                                    updateAdapter();
                                }
                            } else {
                                controller.showErrorDialog(getString(R.string.error_unauth_access), errMsg);
                            }
                        } else{
                            emptyMessage =  getString(R.string.err_server);
                            updateEmptyState();
                        }

                        // Runs for every outcome handled inside the activity check, hiding the
                        // spinner and allowing the next request.
                        LatestSongsFragment.this.progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            },controller.getAPIRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // No arguments are passed; the page is already part of the request built above.
            pageLoadTask.execute();
        } else {
            LatestSongsFragment.this.emptyMessage =  getString(R.string.no_internet);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * On the first page it creates SongAdapter2 over songs, with taps routed to
     * controller.showInterstitial, and shows the list. Later pages only refresh the adapter.
     */
    private void updateAdapter(){
        if (!loadingMore) {
            songAdapter = new SongAdapter2(getActivity(), songs, new ItemClickCallback() {
                @Override
                public void onItemClick(int position) {
                    controller.showInterstitial(position, "");
                }

                @Override
                public void onFinished() {

                }
            }, "sever");
            recyclerView.setAdapter(songAdapter);
            updateEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    //Method to handle empty view depending on error type
    public void updateEmptyState() {
        // Any loaded song keeps the list visible, whatever emptyMessage says. Otherwise the
        // message picks the no-data, no-internet or server-error layout, each of which must
        // contain tv_empty_msg.
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared before adding, so repeated calls do not stack layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = null;
            if (emptyMessage.equals(getString(R.string.no_song))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.no_internet))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView txtView = (TextView) layout.findViewById(R.id.tv_empty_msg);
            txtView.setText(emptyMessage);
            emptyContainer.addView(layout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in this menu, so only the search item from
        // menu_search is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Stored so the query listener can check whether the search field is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // songAdapter stays null until the first page loads, so typing before then is ignored.
            if (songAdapter != null){
                // Filtering happens only on text change; submit returns false and leaves the list.
                if (!searchView.isIconified()){
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_terakhir, container, false);
        // Lets onCreateOptionsMenu add the search item for this fragment.
        setHasOptionsMenu(true);
        initRemoteConfig();
        fetchRemoteConfig();
        //Init controller and callback to be used from
        //song list interaction
        controller = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                AppConfig.queueOnline = true;
                // The queue is copied when another list owns it or no longer holds this list.
                // Otherwise only queuePosition moves, and pages added since are pushed into the
                // queue by onResult.
                if (!AppConfig.queueSource.equals(sourceTag) || !AppConfig.songs.equals(songs)) {
                    AppConfig.songs.clear();
                    AppConfig.songs.addAll(songs);
                    AppConfig.queueSource = sourceTag;
                    AppConfig.newQueue = true;
                }
                // After either branch the queue equals songs, so the position indexes the same
                // entries in both.
                AppConfig.queuePosition = position;
                // The intent carries no extras; the queue and position reach the service only
                // through AppConfig.
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");

                // Start the service
                getActivity().startService(intent);
            }
        });
        songs = new ArrayList<>();
        // Reset because the fragment can get onCreateView again after its view was destroyed, and
        // stale values would skip pages or stop paging.
        page = 1;
        endReached = false;
        loadingMore = false;
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list's scrolls are not passed on to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);


        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!loading){
                        loading = true;
                        Handler handler = new Handler();
                        // A delay of 0 posts the load to this thread's message queue, so it starts
                        // after the scroll callback returns.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This stays true until a new view resets it, so later pages
                                // take the notify path in updateAdapter and the queue-sync path
                                // in onResult.
                                loadingMore = true;
                                loadLatestSongs();
                            }
                        }, 0);
                    }
                }
            }
        });
        // First page for this view. loadingMore is false, so the result builds the adapter.
        loadLatestSongs();


        controller.loadInterstitial();

        return rootView;
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(SongEntry songEntry) {
        // The adapter only exists once the first page has loaded
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again on the next registration
        // in onStart.
        EventBusProvider.getBus().removeStickyEvent(songEntry);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. A sticky SongEntry posted earlier is delivered as soon
        // as this registers.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();

    }
}
