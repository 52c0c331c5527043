/*
 * Shows the favorite songs kept by PlaylistStore in a vertical list that can be filtered by
 * search, and starts playback from it through the shared AppConfig queue. onCreateView reads the
 * favorites once and attaches a SongAdapter2 whose item taps go to controller.showInterstitial. It
 * then shows either the list or a no-data view. The PlayCallback given to ServerHelper copies this
 * list into AppConfig.songs when needed, sets the position and starts PlayerService. Between
 * onStart and onStop the fragment listens on the event bus and redraws the list when a SongEntry
 * arrives.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteSongsFragment extends Fragment {

    /**
     * Filled once from PlaylistStore in onCreateView. Favorites changed elsewhere show up only
     * when the view is created again.
     */
    private ArrayList<SongDetail> songs;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private SongAdapter2 songAdapter;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private ServerHelper controller;
    /**
     * Written into AppConfig.queueSource to mark this list as the owner of the shared AppConfig.songs
     * queue.
     */
    private String sourceTag = "fav";
    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    /**
     * The result is only logged, and only when the task is successful. Any other outcome is dropped
     * without a retry.
     */
    private void fetchRemoteConfig() {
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
     * Sets a 3600-second minimum fetch interval and the XML defaults. onCreateView calls it before
     * fetchRemoteConfig, which needs the remoteConfig field assigned here.
     */
    private void initRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in this menu, so only the search item from
        // menu_search is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Stored so the query listener can tell whether the search field is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // songAdapter is assigned in onCreateView, so this only guards calls that arrive
            // before the view exists.
            if (songAdapter != null){
                if (!searchView.isIconified()){
                    // Only text changes filter the list; submit returns false and does nothing.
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
        View rootView = inflater.inflate(R.layout.server_act_song_by_cat, container, false);
        initRemoteConfig();
        fetchRemoteConfig();
        final PlaylistStore songStore = new PlaylistStore(getActivity());
        controller = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                // The queue is copied when another list owns it or no longer holds this list, as
                // after the favorites changed. Repeated taps in an unchanged list keep the
                // existing copy and just move queuePosition, so position indexes this list.
                AppConfig.queueOnline = true;
                // ArrayList.equals compares element by element. Example: with favorites A, B, C
                // and a queue taken from the latest list, the copy is made and queueSource becomes
                // "fav". A second tap on B finds the same owner and equal lists, so only
                // queuePosition changes, to 1.
                if (!AppConfig.queueSource.equals(sourceTag) || !AppConfig.songs.equals(songs)) {
                    AppConfig.songs.clear();
                    AppConfig.songs.addAll(songs);
                    AppConfig.queueSource = sourceTag;
                    // Set only when the queue was replaced; an unchanged queue leaves the flag as
                    // it was.
                    AppConfig.newQueue = true;
                }
                AppConfig.queuePosition = position;
                // The intent carries no extras. The queue and position reach the service only
                // through the AppConfig fields set above.
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");

                // Start the service
                getActivity().startService(intent);
            }
        });
        songs = new ArrayList<>();
        songs.addAll(songStore.getFavoriteSongs());
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        // Favorites come from local storage, so there is no network wait to show.
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list's scrolls are not passed on to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);


        // Create and add the adapter for items.
        songAdapter = new SongAdapter2(getActivity(), songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                controller.showInterstitial(position, "");
            }

            @Override
            public void onFinished() {

            }
        }, "fav");
        recyclerView.setAdapter(songAdapter);
        // With no favorites, the no-data layout is shown with its retry button hidden, since this
        // list has no reload path. Its message text is left as the layout defines it.
        if (songs.size() > 0 ){
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Cleared before adding, so the container holds only this one layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflate.inflate(R.layout.layout_err_nodata, null);
            View btnTryAgain = layout.findViewById(R.id.btn_empty_try);
            btnTryAgain.setVisibility(View.GONE);
            emptyContainer.addView(layout);

        }



        controller.loadInterstitial();
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * A sticky subscription receives the latest SongEntry as soon as onStart registers, even one
     * posted earlier. songAdapter already exists then, because onCreateView runs before onStart.
     */
    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(SongEntry songEntry) {
        songAdapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being delivered again at the next registration.
        EventBusProvider.getBus().removeStickyEvent(songEntry);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are received only while the fragment is
        // started.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();

    }
}
