/*
 * Shows one artist's albums in a two-column grid under the artist's name, loaded from the server
 * one page at a time. The screen also has a button for all of the artist's songs, an error panel
 * and a search action. onCreateView reads the artist from the fragment arguments, resets paging,
 * sets up listeners and loads the first page; the scroll listener asks for each later page through
 * loadAlbums. Each AlbumLoadTask result is either appended and shown by showAlbums, or turned into
 * an error message that updateEmptyView shows with a retry. Album taps and the all-songs button
 * both call ServerHelper.showInterstitial, with mode "" and "all", the two modes the
 * PlayCallback's onPlay handles.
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
import android.widget.LinearLayout;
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
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends Fragment {

    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * Holds one of three string resources; updateEmptyView matches it against the same three to
     * pick the error layout.
     */
    private String errorMessage;
    private GridLayoutManager layoutManager;
    private ServerHelper serverHelper;

    /**
     * Next page to request for this artist. It grows by one only after a page with items, so an
     * empty, rejected or offline attempt repeats the same number.
     */
    private int page = 1;
    /**
     * Albums gathered across all pages. The adapter is built over this list once, and each later
     * page is appended here before the adapter is notified.
     */
    private ArrayList<SongEntry> albums;
    /**
     * The artist being shown, read from the "serveritem" argument. Its id filters each request,
     * and its title labels the screen and the all-songs target.
     */
    private AlbumEntry artist;

    /**
     * endReached stops further requests once a page comes back empty; it is reset only with the
     * list when the view is made again.
     */
    private Boolean endReached = false;
    /**
     * Stays false until the first scroll-triggered load sets it. While true, showAlbums reuses the
     * adapter; only onCreateView sets it back to false.
     */
    private Boolean isLoadMore = false;
    /**
     * loading prevents overlapping page requests; it is set before the post and cleared in
     * onResult, or when no network skips the request.
     */
    private Boolean loading = false;

    private SongAdapter adapter;

    private TextView artistName;
    private LinearLayout allSongsButton;

    // 1 - Initializing an instance of FirebaseRemoteConfig
    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    // Initialisation Query Listener
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {//start search
            // Spaces become "%20" and nothing else is encoded, so "kids songs" is stored as
            // "kids%20songs" in the static AppConfig.searchText before AlbumsFragment3 is added.
            AppConfig.searchText = s.replace(" ", "%20");
            AlbumsFragment3 searchFragment = new AlbumsFragment3();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The screen showing in the content container is hidden, the search fragment is
            // added, and the transaction is kept on the back stack under the search title.
            transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();

            // True marks the submit as handled, so SearchView skips its default search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // False leaves typing to SearchView; the search starts only on submit.
            return false;
        }
    };

    public ArtistAlbumsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from menu_search on this screen's bar.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_per_artis, container, false);

        // Remote config is set up and fetched on each view creation; only the fetch outcome is
        // logged.
        initRemoteConfig();

        fetchRemoteConfig();


        serverHelper = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String mode) {
                Intent intent = new Intent(getActivity(), SholawatByKategori.class);

                // Mode "" sends the album at the adapter position with the albums label as type.
                // Mode "all" sends the artist's id and title with the artist label instead. Any
                // other mode starts the activity with no extras.
                switch (mode) {
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        intent.putExtra("id", adapter.getItem(position).getId());
                        intent.putExtra("name", adapter.getItem(position).getName());
                        break;
                    case "all":
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getTitle());
                        break;
                }

                startActivity(intent);
            }
        });
        albums = new ArrayList<>();
        // A view made again for this kept fragment starts its list, and the paging, from page 1.
        page = 1;
        endReached = false;
        isLoadMore = false;
        // The arguments must hold an AlbumEntry under "serveritem" before the view is made; artist
        // is read right away for the label and later by every request.
        Bundle data = getArguments();
        artist = (AlbumEntry) data.getSerializable("serveritem");

        progressBar = view.findViewById(R.id.pb_albums);
        emptyView = view.findViewById(R.id.fl_empty);
        artistName = view.findViewById(R.id.tv_artist);
        allSongsButton = view.findViewById(R.id.ll_artist_all_songs);
        recyclerView = view.findViewById(R.id.rv_albums);

        // Two columns; the span lookup below sets each position's width.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Placeholders fill the row using the span count from getSpanCount(); albums take one
                // column. adapter must exist before the first layout pass.
                return adapter.isPlaceholder(i) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        artistName.setText(artist.getTitle());
        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is passed only to fill the argument: with mode "all", onPlay reads
                // the artist, not an adapter item.
                serverHelper.showInterstitial(0, "all");
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Album taps pass the adapter position with an empty mode, which onPlay maps to
                // that album.
                serverHelper.showInterstitial(position, "");
            }
        }));
        /* Detect onScroll event */
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Setting loading before the post makes repeated scroll callbacks skip. Once a
                // page has come back empty, endReached blocks all further scroll loads.
                if (!endReached && !loading) {
                    loading = true;
                    // A zero delay still defers the load to a later message on this thread's
                    // looper, after the scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set just before the request, so the result is appended to the
                            // current adapter instead of replacing it.
                            isLoadMore = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });
        // Loads page 1 with isLoadMore false, so the result creates the adapter.
        loadAlbums();

        serverHelper.loadInterstitial();

        // Set menu
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Asks the artist_album_list endpoint for the current page, passing the artist id in the
     * fourth text slot of getAPIRequest and the page again as the task argument.
     */
    private void loadAlbums() {
        if (serverHelper.isNetworkAvailable()) {
            new AlbumLoadTask(new SongListCallback() {
                @Override
                public void onResult(String output, String responseCode, String errorText, ArrayList<SongEntry> items) {
                    // A result that arrives after the fragment lost its activity is ignored, since
                    // getString and the views need it attached.
                    if (getActivity() != null) {
                        // Any output other than "1" is treated as a server error and shown in the
                        // panel.
                        if (output.equals("1")) {
                            // responseCode "-1" opens the unauthorised-access dialog with the
                            // server's text; albums and page stay as they were.
                            if (!responseCode.equals("-1")) {
                                // An empty page ends paging; on the first page the adapter is
                                // still null, so hideProgressBar can throw and is caught.
                                if (items.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        adapter.hideProgressBar();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyView();
                                } else {
                                    // Example: page 1 returns 6 albums, so page becomes 2 and
                                    // albums holds 6. The next scroll then requests page 2 for the
                                    // same artist.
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

                        // Every result handled here hides the spinner and clears loading, which
                        // lets the next scroll request go out.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onFinished() {
                    // While no album has been loaded yet, the spinner stands alone in place of
                    // both the grid and the panel.
                    if (albums.size() == 0) {
                        albums.clear();

                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, serverHelper.getAPIRequest("artist_album_list", page,
                    "", artist.getId(), "", "", "",
                    "", "", "", "", "", "",
                    "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            // Offline, loading is reset, so it blocks no later scroll load.
            errorMessage = getString(R.string.no_internet);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * On the first page it creates a SongAdapter over albums and shows the grid. Later pages only
     * call notifyDataSetChanged, because addAll already put their items in albums.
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
        // Values are reused for at least 3600 seconds, one hour, between fetches that reach the
        // server.
        configSettings
                .setMinimumFetchIntervalInSeconds(3600L);

        remoteConfig.setConfigSettingsAsync(configSettings.build());

        // 3 - Set default `XML` values using defaults file
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    private void fetchRemoteConfig() {
        // The listener is tied to the activity and is removed when it stops. On success, it logs
        // whether newly fetched values were activated.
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
     * Shows the grid whenever albums is non-empty. Otherwise it clears the panel and inflates the
     * layout matching errorMessage, with the message text and a retry button.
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

            // Retry calls loadAlbums without touching page, endReached or isLoadMore, so the same
            // page for the same artist is requested again.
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
