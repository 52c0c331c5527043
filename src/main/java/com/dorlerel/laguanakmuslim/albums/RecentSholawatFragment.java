/*
 * Lists recently played songs from PlaylistStore, filters them from the options-menu search box,
 * and starts PlayerService to play the chosen one. onCreateView sets up remote config, a
 * ServerHelper whose play callback loads the recent list into the shared AppConfig queue, and an
 * AsyncTask that fills recentItems off the main thread and only then creates SongAdapter2. Because
 * the adapter exists only after that load, the search listener and the event handler both check it
 * for null. Between onStart and onStop the fragment is on the event bus, so SongEntry events
 * refresh the rows.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSholawatFragment extends Fragment {

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Written to AppConfig.queueSource to mark the play queue as coming from this list.
     */
    private String sourceKey= "recent";
    private  RecyclerView recentView;
    private FrameLayout emptyContainer;
    private ServerHelper listHelper;
    private PlaylistStore sholawatStore;
    private SongAdapter2 recentAdapter;
    /**
     * Filled by the background task, shared with the adapter, and copied into AppConfig.songs when
     * playback starts.
     */
    private ArrayList<SongDetail> recentItems;

    private String TAG = "RemoteConfigFragment";


    private SearchView searchView;
    /**
     * Same filtering rule as the search box on the playlist screen: only filters while expanded,
     * and leaves submit to the SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (recentAdapter != null) {
                if (!RecentSholawatFragment.this.searchView.isIconified()) {
                    recentAdapter.getFilter().filter(s);
                    recentAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };


    private void fetchRemoteConfig() {

        // Only a successful fetch is logged; the result reports whether new values were activated.
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                }
            }
        });
    }
    /**
     * Fetches at most once per 3600 seconds (one hour), with defaults from R.xml.defaults.
     */
    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();

        configSettings.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings builtSettings = configSettings.build();
        remoteConfig.setConfigSettingsAsync(builtSettings);

        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }
    /**
     * Shows the list when it has items; otherwise shows a fresh no-data view with its layout's own
     * message and the retry button hidden. removeAllViews keeps repeated calls from stacking
     * views.
     */
    public void updateEmptyState() {
        if (recentItems.size() > 0) {

            recentView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recentView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_sholawat, container, false);
        setupRemoteConfig();
        fetchRemoteConfig();
        setHasOptionsMenu(true);

        sholawatStore = new PlaylistStore(getActivity());
         listHelper = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {

                 // Set on every play, whether or not the queue is replaced.
                 AppConfig.queueOnline=true;
                // Hand the recent list to the player when another list is active or the queue no
                // longer holds this list, as after the recent order changed.
                if (!AppConfig.queueSource.equals(sourceKey) || !AppConfig.songs.equals(recentItems)) {
                    // Example: if the queue came from another source, its songs are replaced by
                    // the recent items, the source becomes "recent", and newQueue is raised. If it
                    // already holds an equal recent list, only the position changes.
                    AppConfig.songs.clear();
                    AppConfig.songs.addAll(recentItems);
                    AppConfig.queueSource = sourceKey;
                    AppConfig.newQueue =true;
                }
                // This position indexes into AppConfig.songs, which at this point holds the recent
                // items.
                AppConfig.queuePosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // The action string tells PlayerService to play from the queue position set above.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

         // Starts empty; the background task fills it before any adapter exists.
         recentItems = new ArrayList<>();
         emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
         recentView = (RecyclerView) view.findViewById(R.id.rv_recent);
         RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recentView.setLayoutManager(layoutManager);
        recentView.setItemAnimator(new DefaultItemAnimator());
        recentView.setHasFixedSize(true);
        recentView.setNestedScrollingEnabled(false);

       listHelper.loadInterstitial();

        // The store is read off the main thread; the adapter is built in onPostExecute, back on
        // the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String  doInBackground(String... strings) {

                // At most AppConfig.recentSongsLimit songs are requested.
                recentItems.addAll(sholawatStore.loadRecentSongs(true, AppConfig.recentSongsLimit));
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // The fragment may have left its activity while loading, so the adapter is built
                // only if the activity is still there.
                if (getActivity() != null ){
                    // Clicks go to listHelper.showInterstitial with the position. onFinished does
                    // nothing here, and "server" is passed as the adapter's type string.
                    recentAdapter = new SongAdapter2(getActivity(),  recentItems, new ItemClickCallback() {
                        @Override
                        public void onItemClick(int itemPosition) {

                            listHelper.showInterstitial(itemPosition,"");

                        }

                        @Override
                        public void onFinished() {

                        }
                    },"server");

                    recentView.setAdapter(recentAdapter);
                    updateEmptyState();
                }

                super.onPostExecute(result);
            }
        }.execute();

        return view;
    }

    /**
     * Sticky delivery on the main thread means a SongEntry posted before registration still
     * reaches this method, and touching the adapter is allowed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(SongEntry entry) {
        // A sticky event can arrive on registration, before the list has loaded.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again at the next registration
        // in onStart.
        EventBusProvider.getBus().removeStickyEvent(entry);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events only arrive while the
        // fragment is started.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }
}
