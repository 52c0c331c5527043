/*
 * Shows a two-column grid of playlist categories that are loaded page by page from a server, with
 * live search filtering and an empty or error panel. onCreateView wires up the views, starts a
 * Remote Config fetch and calls loadPlaylists for the first page. After that, the endless scroll
 * listener sets isRefreshing and calls loadPlaylists again, so later pages are appended and the
 * existing adapter is notified instead of being replaced. The fields page, hasReachedEnd,
 * errorMessage and playlists carry state between the network callback, updateAdapter and
 * updateEmptyView. A tap goes through ServerHelper's interstitial, whose PlayCallback opens
 * SholawatByKategori for the tapped item.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.AlbumAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.GenreCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.Category;
import com.dorlerel.laguanakmuslim.network.task.PlaylistsTask;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment4 extends Fragment {

    /**
     * Holds the categories from every page loaded so far; the adapter is built over this list, so
     * appending to it and notifying the adapter grows the grid.
     */
    private ArrayList<Category> playlists;
    private AlbumAdapter2 adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;

    private ServerHelper serverHelper;
    /**
     * Next page to request. It only advances when a non-empty page arrives, so a failed or empty
     * response leaves it unchanged and a retry asks for the same page.
     */
    private int page = 1;
    /**
     * hasReachedEnd is set once an empty page comes back, and from then on scrolling only hides
     * the footer progress. isRefreshing stays false for the first load, so updateAdapter creates
     * the adapter; it becomes true on the first scroll-triggered load, so later pages reuse that
     * adapter.
     */
    private Boolean hasReachedEnd = false, isRefreshing = false;
    /**
     * Holds the exact localized string for the current error; updateEmptyView chooses its layout
     * by comparing against the same string resources.
     */
    private String errorMessage;

    private SearchView searchView;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String TAG = "RemoteConfigFragment";


    ///////////////////////////// CONFIG REMOTE ////////////////////////////

    private void fetchRemoteConfig() {
        // The listener is registered with the activity, so it is scoped to that activity's
        // lifecycle. The result is only logged, where true means newly fetched values were
        // activated.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                }
            }
        });
    }

    ///////////////////////////// CONFIG REMOTE ////////////////////////////

    ///////////////////////////// LOAD DATA ////////////////////////////

    private void loadPlaylists() {
        // With no network no request is sent, and the no-internet panel appears; its retry button
        // calls this method again.
        if (serverHelper.isNetworkAvailable()) {
            new PlaylistsTask(new GenreCallback() {
                @Override
                public void onFinished() {
                    // The full-screen spinner is shown only while the list is still empty, which
                    // is the initial load; later pages rely on the adapter's footer progress.
                    if (playlists.size() == 0) {
                        playlists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onResult(String status, String code, String message, ArrayList<Category> result) {
                    // The response can arrive after the fragment has detached, and getString would
                    // fail without an attached activity.
                    if (getActivity() != null) {
                        // A status of "1" counts as a successful response. Within it, a code of
                        // "-1" is handled as unauthorized access: a dialog is shown and the paging
                        // state stays as it was.
                        if (status.equals("1")) {
                            if (!code.equals("-1")) {
                                // An empty page marks the end. For example, if pages 1 and 2
                                // return items and page 3 returns none, hasReachedEnd becomes true
                                // and page stays 3; the grid stays visible because updateEmptyView
                                // only shows the panel when the list is empty.
                                if (result.size() == 0) {
                                    hasReachedEnd = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    // hideProgress is guarded because no adapter exists yet when the
                                    // very first page comes back empty.
                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyView();
                                } else {
                                    // Incremented before appending, so after page 1 succeeds the
                                    // next scroll requests page 2.
                                    page++;
                                    playlists.addAll(result);
                                    updateAdapter();
                                }
                            } else {
                                serverHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // Any status other than "1" selects the server-error panel, which is
                            // only displayed if no items are loaded yet.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Runs for every response handled while the fragment is attached, whatever
                        // its outcome.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, serverHelper.getAPIRequest("playlist", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.no_internet);
            updateEmptyView();
        }
    }

    ///////////////////////////// LOAD DATA ////////////////////////////

    ///////////////////////////// UPDATE DATA ////////////////////////////

    private void updateAdapter() {
        // On the first load a new adapter is attached over playlists. On later loads the same list
        // has already been appended to, so notifying the adapter is enough and the scroll position
        // is kept.
        if (!isRefreshing) {
            adapter = new AlbumAdapter2(getActivity(), playlists);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    ///////////////////////////// UPDATE DATA ////////////////////////////

    ///////////////////////////// FIRST LOAD ////////////////////////////

    private void initRemoteConfig() {
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Apply the Remote Config settings.
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // With 3600 seconds, fetchAndActivate reaches the backend at most once an hour; calls in
        // between are served from the cached values.
        settingsBuilder.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
        // The settings are applied asynchronously, so the fetch started right after in
        // onCreateView may run before they take effect.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values from XML.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    ///////////////////////////// FIRST LOAD ////////////////////////////

    ///////////////////////////// ACTION ////////////////////////////

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed elsewhere so this fragment's menu holds only the search action.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Collapse-action-view lets the search field expand from the icon and collapse back.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView, because filtering already
            // happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter != null) {
                // Filters only while the search field is expanded. adapter is null until the first
                // page arrives, so typing earlier has no effect.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    ///////////////////////////// ACTION ////////////////////////////

    ///////////////////////////// LIFECYCLE ////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        initRemoteConfig();

        fetchRemoteConfig();

        // ServerHelper calls onPlay after its interstitial step and passes the position given to
        // showInterstitial; the item is looked up in the adapter, so the position follows the
        // adapter's current, possibly filtered, contents.
        serverHelper = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent intent = new Intent(getActivity(), SholawatByKategori.class);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("serveritem", adapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();

        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);

        recyclerView = view.findViewById(R.id.rv_albums);
        // Two columns; the span lookup below widens footer rows to the full span count of 2.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer items take the full row width
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Declares that adapter changes do not alter the RecyclerView's own size, which lets it
        // skip relayout of the list container.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap does not open the category directly; it hands the position to the
                // interstitial flow, which ends in onPlay above.
                serverHelper.showInterstitial(position, "");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                // The page argument from the listener is not used; the request uses this
                // fragment's own page field, which only advances on non-empty results.
                if (!hasReachedEnd) {
                    // A zero delay posts the load to the next main-loop turn, so the adapter is
                    // not changed from inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefreshing = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    adapter.hideProgress();
                }
            }
        });

        // First load, with isRefreshing still false, so a successful result creates and attaches
        // the adapter.
        loadPlaylists();
        // Preloads the interstitial so it can be ready by the first tap.
        serverHelper.loadInterstitial();

        // Without this call onCreateOptionsMenu is never invoked and the search action never
        // appears.
        setHasOptionsMenu(true);
        return view;
    }

    ///////////////////////////// LIFECYCLE ////////////////////////////

    ///////////////////////////// UPDATE UI ////////////////////////////

    public void updateEmptyView() {
        // The grid wins whenever any items exist, even if errorMessage was just set by a later
        // failed page.
        if (playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the previous panel so repeated failures do not stack error views.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = null;
            // Maps each error string to its own layout: no data, no internet or server error.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                empty = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.no_internet))) {
                empty = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                empty = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyMessage = (TextView) empty.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);
            // Retry requests the page currently stored in page, which is the one that failed.
            empty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPlaylists();
                }
            });
            emptyContainer.addView(empty);
        }
    }

    ///////////////////////////// UPDATE UI ////////////////////////////
}
