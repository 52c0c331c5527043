/*
 * Shows artist search results in a three-column grid and loads further pages as the user scrolls.
 * onCreateView sets up Remote Config, the server helper and the grid, then asks for page 1 of
 * AppConfig.searchText; a submitted search resets paging and asks again. Each response arrives
 * through onResult, which appends artists and advances page or sets errorMessage for
 * updateEmptyState. The scroll listener, the search listener and onResult share the page,
 * endReached, refreshing and loadingMore fields. Tapping an artist goes through the server helper,
 * whose play callback here hides this screen and adds an ArtistAlbumsFragment for that artist on
 * the back stack.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Artist Fragment.
 */
public class ArtistsFragment2 extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;

    private com.dorlerel.laguanakmuslim.adapter.CategoryAdapter adapter;
    private ArrayList<com.dorlerel.laguanakmuslim.model.AlbumEntry> artists;
    private com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper serverHelper;
    /**
     * Next page to request, starting at 1. It grows only after a page returns artists, so a failed
     * or empty response means a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Set once a response comes back with no items, so the scroll listener stops asking for more.
     * A new search clears it.
     */
    private Boolean endReached = false;
    /**
     * Set by a scroll-triggered load so that showArtists only notifies the current adapter instead
     * of replacing it. Reset by a new search and by a new view.
     */
    private Boolean refreshing = false;
    private CircularProgressBar progressBar;
    /**
     * Holds the text of one of three string resources; updateEmptyState chooses its error layout
     * by comparing against that text.
     */
    private String errorMessage;

    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    /**
     * Guards against overlapping page loads from repeated scroll callbacks. It is cleared in
     * onResult, or when no network skips the request.
     */
    private Boolean loadingMore = false;

    public ArtistsFragment2() {
        // Required empty public constructor
    }


    /**
     * Starts an asynchronous fetch-and-activate and only logs the outcome. Because the listener is
     * bound to the activity, the Tasks API removes it when that activity stops.
     */
    private void fetchRemoteConfig() {
        // Fetch remote config.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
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
     * Requests the current page of artist search results for AppConfig.searchText. Without a
     * network connection it shows the no-internet empty state and sends no request.
     */
    private void loadArtists() {

        if (serverHelper.isNetworkAvailable()) {

            // The request is built from the field page, not from onLoadMore's page argument, and
            // from the current search text; the remaining empty fields and the trailing null are
            // passed as given.
            com.dorlerel.laguanakmuslim.network.task.ArtistListLoader loadTask = new com.dorlerel.laguanakmuslim.network.task.ArtistListLoader(
                    new com.dorlerel.laguanakmuslim.callbacks.ArtistListCallback() {
                        @Override
                        public void onFinished() {
                            // Display progress bar
                            if (artists.size() == 0) {

                                artists.clear();
                                // The full-screen spinner covers the grid only while the list is
                                // empty, as on the first page of a search.
                                emptyContainer.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);

                            }
                        }

                        @Override
                        public void onResult(String success, String unauthorized, String message, ArrayList<com.dorlerel.laguanakmuslim.model.AlbumEntry> foundArtists) {
                            // A late response after detaching finds getActivity null; getString
                            // and the inflater in updateEmptyState need an attached activity, so
                            // it stops here.
                            if (getActivity() == null)
                                return;

                            // The list changes only when success is "1" and unauthorized is not
                            // "-1". An unauthorized of "-1" opens a dialog with the server's
                            // message, and any other success value shows the server error view.
                            if (success.equals("1")) {
                                if (!unauthorized.equals("-1")) {
                                    if (foundArtists.size() == 0) {
                                        // An empty page stops paging. With earlier artists loaded,
                                        // updateEmptyState keeps the grid; only an empty first
                                        // page shows the no-artist view.
                                        endReached = true;
                                        errorMessage = getString(R.string.no_artist);
                                        updateEmptyState();
                                    } else {

                                        // Success
                                        //Add data to the list
                                        page = page + 1;
                                        // For example, page 1 returning 30 artists sets page to 2,
                                        // so the next scroll requests page 2.
                                        artists.addAll(foundArtists);

                                        showArtists();
                                    }
                                } else {
                                    serverHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }

                            } else {
                                //show error message
                                errorMessage = getString(R.string.err_server);
                                updateEmptyState();
                            }

                            // Reached on every branch after the detach check, so the spinner is
                            // hidden and a later scroll may load again, even after an error.
                            progressBar.setVisibility(View.GONE);
                            loadingMore = false;
                        }
                    },
                    serverHelper.getAPIRequest("song_search", page, "", "", AppConfig.searchText, "artist", "", "",
                            "", "", "", "", "", "", "",
                            "", "", null));

            loadTask.execute();
        } else {
            // onResult will not run on this path, so loadingMore must be cleared here; the
            // no-internet view offers a retry that calls loadArtists.
            errorMessage = getString(R.string.no_internet);
            updateEmptyState();
            loadingMore = false;
        }

    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false keeps the SearchView's default handling while typing; only a submit
            // sends a search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Offline, the visible results and paging state are kept and only a toast is shown.
            if (serverHelper.isNetworkAvailable()) {
                //Reset pagination varuable
                page = 1;
                refreshing = false;
                endReached = false;

                //Encode spaces before searching on the server
                AppConfig.searchText = query.replace(" ", "%20");
                // Clearing before the load means onFinished sees an empty list and shows the spinner.
                // Because refreshing is false, showArtists then builds a new adapter.
                artists.clear();

                // No adapter exists before the first page loads; once one does, notifying it
                // empties the grid at once.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                loadArtists();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            // Returning true tells the SearchView that this listener handled the submit.
            return true;
        }
    };

    /**
     * Clears items added by the activity or other fragments and leaves only the search item. It
     * runs because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Do not call the super class
        menu.clear();

        // Inflate updated menu.
        inflater.inflate(R.menu.menu_search, menu);

        // Set search behaviour.
        // Attach the query listener to the SearchView
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The cast requires the action view of menu_search to be the androidx SearchView; any
        // other class throws here.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_kategori, container, false);

        // Remote Config is set up first, and serverHelper is created before loadArtists and
        // loadInterstitial use it further down.
        initRemoteConfig();
        fetchRemoteConfig();

        serverHelper = new com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper(getActivity(), new com.dorlerel.laguanakmuslim.callbacks.PlayCallback() {

            @Override
            public void onPlay(int position, String type) {

                Fragment newFragment = new ArtistAlbumsFragment();
                Bundle data = new Bundle();//Use bundle to pass data
                // The artist is taken from artists by position and passed to the new fragment as a
                // Serializable under "serveritem".
                data.putSerializable("serveritem", artists.get(position));
                newFragment.setArguments(data);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Hide the current fragment, add the new one
                // and put the transaction on the back stack
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the screen showing in the content container, the last one added to it.
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                // The new fragment goes into the same container with addToBackStack, so Back pops
                // the transaction, removes it and shows this fragment again.
                transaction.add(R.id.fragment, newFragment, getString(R.string.albums)).addToBackStack(getString(R.string.albums));


                // commit only schedules the transaction; the fragment manager applies it later on
                // the main thread.
                transaction.commit();

                // set action bar title
                ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));

            }

        });

        ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        artists = new ArrayList<>();
        // A view made again for this kept fragment starts its list, and the paging, from page 1.
        page = 1;
        endReached = false;
        refreshing = false;
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        // Starting again from page 1 with a new list, since a kept fragment can get a fresh view
        // with old field values.
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);

        // Three artists per row.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loadingMore holds off new requests until onResult or the no-network branch
                // clears it; endReached holds them off until a new search.
                if (!endReached && !loadingMore) {
                    loadingMore = true;

                    Handler handler = new Handler();

                    // A zero delay still defers the load to a later turn of the main thread's
                    // message loop, after the scroll callback returns.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Marks the load as a follow-up page so showArtists only notifies the
                            // adapter.
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener(getActivity(), new com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the position is handed to the server helper; the play callback given to it
                // reads the artist from artists.
                serverHelper.showInterstitial(position, "");
            }
        }));

        // The interstitial is loaded here without reading any Remote Config value.
        serverHelper.loadInterstitial();

        // Loads page 1 for whatever AppConfig.searchText currently holds.
        loadArtists();

        // Add menu items programmatically.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Shows the loaded artists.
     */
    private void showArtists() {
        // A first load or a new search binds a new adapter to artists and updates the empty state.
        // A scroll load only notifies the existing adapter about the appended artists.
        if (!refreshing) {

            adapter = new com.dorlerel.laguanakmuslim.adapter.CategoryAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            updateEmptyState();

        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void initRemoteConfig() {
        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Set the minimum fetch interval.
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds, so a fetch within an hour of the previous one is served from cached
        // values.
        configSettings.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings configSetting = configSettings.build();
        remoteConfig.setConfigSettingsAsync(configSetting);

        // Set default Remote Config parameter values.
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Shows the grid when it has items. Otherwise it shows an error view matched by errorMessage,
     * whose text must equal one of the three known strings or errorLayout stays null.
     */
    public void updateEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing the old children stops repeated calls from piling up error views.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View errorLayout = null;

            // The match is by resource text, so equal texts among these strings would select the
            // first matching layout.
            if (errorMessage.equals(getString(R.string.no_artist))) {
                errorLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.no_internet))) {
                errorLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorLayout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyMessage = (TextView) errorLayout.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);

            View emptyBtn = errorLayout.findViewById(R.id.btn_empty_try);
            emptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry asks for the same page and query again and leaves refreshing
                    // unchanged.
                    loadArtists();
                }
            });

            emptyContainer.addView(errorLayout);

        }
    }
}
