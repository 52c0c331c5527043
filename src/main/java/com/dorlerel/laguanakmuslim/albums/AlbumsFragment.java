/*
 * Shows a two-column grid of albums loaded from the server one page at a time, with an error panel
 * and a search action. onCreateView resets the list and paging state, sets up the grid, click and
 * scroll listeners, and calls loadAlbums for the first page. The scroll listener asks for each
 * later page through the same method. Each AlbumLoadTask result is either appended and shown by
 * showAlbums, or turned into an error message that updateEmptyView shows with a retry button. The
 * fields page, albums, loading, endReached and isLoadMore are the state these steps share.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.SongAdapter;
import com.dorlerel.laguanakmuslim.network.task.AlbumLoadTask;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongListCallback;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * Set to one of three string resources just before updateEmptyView runs; updateEmptyView
     * compares it with those same three strings to choose which error layout to show.
     */
    private String errorMessage;
    private GridLayoutManager layoutManager;
    private ServerHelper serverHelper;

    /**
     * Next page number sent to the server. It starts at 1 and grows by one only when a page brings
     * at least one item, so an empty or rejected page is asked for again on retry.
     */
    private int page = 1;
    /**
     * All albums loaded so far, in arrival order. showAlbums hands this list to the adapter once;
     * later pages are appended here and then only notifyDataSetChanged follows.
     */
    private ArrayList<SongEntry> albums;

    /**
     * endReached stops further page requests once the server returns an empty page; it is reset
     * only with the list when the view is made again, so a retry after that still calls
     * loadAlbums but the scroll listener stays inert.
     */
    private Boolean endReached = false;
    /**
     * False for the first page and set true just before each scroll-triggered load, after which
     * showAlbums only notifies the existing adapter instead of building a new one; reset only in
     * onCreateView.
     */
    private Boolean isLoadMore = false;
    /**
     * loading guards against overlapping page requests from repeated scroll callbacks; it is set
     * before the request is posted and cleared in onResult, or when no network skips the request.
     */
    private Boolean loading = false;

    private SongAdapter adapter;

    // 1 - Initializing an instance of FirebaseRemoteConfig
    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    // Initialisation Query Listener
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {//start search
            // Only spaces are encoded, so "kids songs" becomes "kids%20songs". The result goes
            // into the static AppConfig.searchText before AlbumsFragment3 is created and added.
            AppConfig.searchText = s.replace(" ", "%20");
            AlbumsFragment3 searchFragment = new AlbumsFragment3();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The screen showing in the content container, the last one added to it, is hidden
            // before the search fragment is added, and the transaction is put on the back stack
            // under the search title so back returns here.
            transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();

            // Returning true tells SearchView the submit was handled, so it does not run its own
            // default search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves each keystroke to SearchView's default handling; nothing is
            // searched until submit.
            return false;
        }
    };

    public AlbumsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are removed first, so only the items from menu_search remain
        // on this screen's bar.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // Settings and defaults are applied before the fetch starts; the fetched result is only
        // logged here.
        initRemoteConfig();
        fetchRemoteConfig();

        // onPlay opens SholawatByKategori for the album at the given adapter position, with the
        // albums label as type plus that album's id and name; mode is not read.
        serverHelper = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String mode) {
                Intent intent = new Intent(getActivity(), SholawatByKategori.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        albums = new ArrayList<>();
        // A view made again for this kept fragment starts its list, and the paging, from page 1.
        page = 1;
        endReached = false;
        isLoadMore = false;

        progressBar = view.findViewById(R.id.pb_albums);
        emptyView = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);

        // Two columns; the span lookup below decides how many columns each position fills.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Placeholder rows take the span count from getSpanCount() so they sit alone on their row;
                // every album takes one of the two columns. adapter is read here, so no layout
                // pass may happen before showAlbums creates it.
                return adapter.isPlaceholder(i) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap passes the adapter position and an empty mode to showInterstitial on the
                // ServerHelper built with the PlayCallback above, whose onPlay takes the same two
                // values.
                serverHelper.showInterstitial(position, "");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loading is set here, before the load is posted, so scroll callbacks that arrive
                // in the meantime do nothing. endReached blocks every scroll load once a page has
                // come back empty.
                if (!endReached && !loading) {
                    loading = true;
                    // Even with a zero delay, the load runs as a later message on this thread's
                    // looper, after the current scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set inside the posted task, right before the request, so this result
                            // is added to the existing adapter rather than replacing it.
                            isLoadMore = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });
        // The first page runs with isLoadMore false, so its result builds the adapter.
        loadAlbums();

        serverHelper.loadInterstitial();

        // Set menu
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sends the page field to the album_list endpoint through AlbumLoadTask, both inside
     * getAPIRequest and as the task argument. With no network, it only shows the offline panel.
     */
    private void loadAlbums() {
        if (serverHelper.isNetworkAvailable()) {
            new AlbumLoadTask(new SongListCallback() {
                @Override
                public void onResult(String output, String responseCode, String errorText, ArrayList<SongEntry> items) {
                    // The result is dropped once the fragment has no activity, because getString
                    // and the views below need an attached fragment.
                    if (getActivity() != null) {
                        // Only output "1" goes on to read the items; any other value records the
                        // server error and redraws the panel.
                        if (output.equals("1")) {
                            // responseCode "-1" shows the unauthorised-access dialog with the
                            // server's error text and leaves albums and page unchanged.
                            if (!responseCode.equals("-1")) {
                                // Example: the first page returns 10 albums, so page becomes 2 and
                                // the grid appears. A scroll then asks for page 2; if it is empty,
                                // endReached becomes true, and updateEmptyView keeps the grid
                                // because albums still holds 10.
                                if (items.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);

                                    // On an empty first page no adapter exists yet, so the call
                                    // throws and the exception is only printed; updateEmptyView
                                    // then shows the no-data panel.
                                    try {
                                        adapter.hideProgressBar();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyView();
                                } else {
                                    page += 1;
                                    albums.addAll(items);
                                    showAlbums();
                                }
                            } else {
                                serverHelper.showErrorDialog(getString(R.string.error_unauth_access), errorText);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        // Every result that reaches here hides the spinner and clears loading, so
                        // the next scroll can request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onFinished() {
                    // While the list is still empty, as on the first page or a retry from the
                    // error panel, the spinner is shown alone in place of both the grid and the
                    // panel.
                    if (albums.size() == 0) {
                        albums.clear();

                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, serverHelper.getAPIRequest("album_list", page,
                    "", "", "", "", "",
                    "", "", "", "", "", "",
                    "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            // With no network the request is skipped and loading is reset, so it blocks no later
            // scroll load.
            errorMessage = getString(R.string.no_internet);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * The first page builds a SongAdapter over albums and then lets updateEmptyView reveal the
     * grid. Later pages only notify the adapter, because their items were already added to albums.
     */
    private void showAlbums() {
        if (!isLoadMore) {
            adapter = new SongAdapter(getActivity(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // 2 - Set configSettings that allow us to change values easily
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetched values are reused for at least 3600 seconds, one hour, before another fetch
        // reaches the server.
        configSettings
                .setMinimumFetchIntervalInSeconds(3600L);

        remoteConfig.setConfigSettingsAsync(configSettings.build());

        // 3 - Set default `XML` values using defaults file
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    private void fetchRemoteConfig() {
        // The listener is scoped to the activity, so it is removed when that activity stops. A
        // successful fetch logs whether new values were activated.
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
     * With albums present, the grid shows and the panel hides. Otherwise the panel is emptied and
     * rebuilt from the layout that matches errorMessage, with that message and a retry button.
     */
    public void updateEmptyView() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layoutError = null;
            if (errorMessage.equals((getString(R.string.err_no_albums_found)))) {
                layoutError = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals((getString(R.string.no_internet)))) {
                layoutError = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals((getString(R.string.err_server)))) {
                layoutError = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = layoutError.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);

            // Retry leaves page, endReached and isLoadMore as they are, so it asks again for the
            // same page number.
            layoutError.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyView.addView(layoutError);
        }
    }
}
