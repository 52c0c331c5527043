/*
 * Runs a network search for a query and shows the results in three horizontal lists (songs,
 * artists, albums), or shows an error panel in their place. A query submitted in the action bar
 * SearchView is stored in AppConfig.searchText with spaces encoded. performSearch then starts a
 * SearchTask, whose MixedCallback fills the three ArrayLists held by the fragment, writes the
 * counts and binds adapters. Firebase Remote Config strings decide which banners appear, whether
 * an interstitial is preloaded and whether artist and album taps are handled. The tags those taps
 * pass to ServerHelper are the same strings the PlayCallback checks to open SholawatByKategori.
 * onCreateView builds every list and view, so it must run before any result arrives, and it also
 * fires the first search.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.AlbumAdapter;
import com.dorlerel.laguanakmuslim.adapter.ArtistAdapter;
import com.dorlerel.laguanakmuslim.adapter.RecentSongAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.MixedCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.network.task.SearchTask;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Expects to be hosted in SholawatOnlineMain, because onCreateView casts the activity to it to set
 * the action bar title, and in a container with id R.id.fragment, which the label handlers hide
 * and add into.
 */
public class SearchFragment extends Fragment{

    /**
     * The adapters stay null until the first successful result calls bindAdapters, which is why
     * the submit handler checks each one before notifying it.
     */
    private RecentSongAdapter songAdapter;
    private ArtistAdapter artistAdapter;
    private AlbumAdapter albumAdapter;

    /**
     * The element types run across the names: artists holds AlbumEntry and albums holds SongEntry.
     * The onPlay callback relies on this, reading getId and getTitle from an artist and getId
     * and getName from an album.
     */
    private ArrayList<SongDetail> songs;
    private ArrayList<AlbumEntry> artists;
    private ArrayList<SongEntry> albums;

    private SearchView searchView;
    private LinearLayout adView, adView2;
    private TextView seeAllSongsLabel, albumsLabel, artistLabel, artistCount, albumCount, songCount;

    private RecyclerView songList, artistList, albumList;
    private LinearLayout songSection, artistSection, albumSection, resultsLayout;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    /**
     * Set before every refreshResultsView call that can reach the empty branch, which compares it
     * with the no_data, no_internet and err_server strings to choose the panel layout.
     */
    private String errorMessage;
    private FirebaseRemoteConfig remoteConfig;
    private ServerHelper helper;
    /**
     * Holds the most recent task so that the next performSearch can cancel it before starting
     * another.
     */
    private SearchTask searchTask;
    /**
     * Used only by the log line in fetchRemoteConfig.
     */
    private String TAG = "RemoteConfigFragment";

    /**
     * Gets the shared Remote Config instance and sets a minimum fetch interval of 3600 seconds, so
     * a fetch within an hour of the last one reuses cached values. It also registers
     * R.xml.defaults, which getString falls back on for keys no fetch has supplied. This must run
     * before any getString call in this class.
     */
    private void initRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings configs = configSettings.build();
        remoteConfig.setConfigSettingsAsync(configs);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Reads "inter_online". Each of the three recognised values adds the same listener, which
     * passes the tapped position and the albums string to helper.showInterstitial. Any other value
     * adds no listener, so album taps then do nothing here. Each call adds a new listener, so
     * calling this twice would handle every tap twice.
     */
    private void setupAlbumClicks(String[] idKey) {
        String interSource = remoteConfig.getString("inter_online");

        switch (interSource) {
            case "admob":
                albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.showInterstitial(position, getString(R.string.albums));
                    }
                }));
                break;

            case "iron":
                albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.showInterstitial(position, getString(R.string.albums));
                    }
                }));
                break;

            case "kidoz":
                albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.showInterstitial(position, getString(R.string.albums));
                    }
                }));
                break;

            default:
                System.out.println("no match");
                break;
        }
    }


    /**
     * Same as setupAlbumClicks but for artistList, passing the artist string as the tag. The
     * PlayCallback built in onCreateView uses that tag to pick the artists list.
     */
    private void setupArtistClicks(String[] idKey) {
        String interSource = remoteConfig.getString("inter_online");

        switch (interSource) {
            case "admob":
                artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.showInterstitial(position, getString(R.string.artist));
                    }
                }));
                break;

            case "iron":
                artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.showInterstitial(position, getString(R.string.artist));
                    }
                }));
                break;

            case "kidoz":
                artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        helper.showInterstitial(position, getString(R.string.artist));
                    }
                }));
                break;

            default:
                System.out.println("no match");
                break;
        }
    }


    /**
     * Starts an asynchronous fetchAndActivate. The listener is tied to the activity, so it is
     * dropped when the activity stops. It only logs whether new values were activated, so only
     * getString calls made after completion see them.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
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
     * Returning false from onQueryTextChange lets the SearchView handle typing itself, so a search
     * starts only on submit. Returning true from submit marks the query as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if(helper.isNetworkAvailable()) {
                // Only spaces are encoded. For example, "lagu anak" is stored as "lagu%20anak",
                // and other characters pass through unchanged.
                AppConfig.searchText = query.replace(" ", "%20");
                // The lists are emptied in place, and the adapters that still hold them are
                // notified, so old results vanish before the new task starts.
                songs.clear();
                artists.clear();
                albums.clear();
                if(songAdapter != null) songAdapter.notifyDataSetChanged();
                if(albumAdapter != null)albumAdapter.notifyDataSetChanged();
                if(artistAdapter != null)artistAdapter.notifyDataSetChanged();
                performSearch();
            }else{
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Checks the network again, because the retry button and onCreateView call this directly.
     * Without a network it sets no_internet and shows the empty panel instead of starting a task.
     */
    private void performSearch() {
        if(helper.isNetworkAvailable()) {
            MixedCallback callback = new MixedCallback() {
                @Override
                public void onResult(String res, ArrayList<SongDetail> remoteSongs, ArrayList<AlbumEntry> remoteArtists, ArrayList<SongEntry> remoteAlbums) {
                    // When the fragment is detached, getActivity is null and getString would
                    // throw, so the UI and list updates are skipped. The progress bar is still
                    // hidden below.
                    if(getActivity() != null) {
                        // Only the result "1" counts as success, and any other value is treated as
                        // a server error. errorMessage is set to no_data first, so if all three
                        // lists come back empty, bindAdapters falls through to the no-data panel.
                        // The counts are sizes after addAll: 4 songs gives "(4)".
                        if (res.equals("1")) {
                            errorMessage = getString(R.string.no_data);
                            songs.addAll(remoteSongs);
                            artists.addAll(remoteArtists);
                            albums.addAll(remoteAlbums);
                            albumCount.setText("(" + albums.size() + ")");
                            artistCount.setText("(" + artists.size() + ")");
                            songCount.setText("(" + songs.size() + ")");
                            // A new set of adapters is built on every successful result, each
                            // wrapping the same three lists.
                            bindAdapters();

                        }else{
                            errorMessage = getString(R.string.err_server);
                            // On failure the lists keep whatever they held. After a submit they
                            // are empty, so the err_server panel is shown.
                            refreshResultsView();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinished() {
                    songs.clear();
                    emptyView.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            };
            // A search always asks for "song_search" with page 1. Every other argument is empty,
            // apart from the stored query. A search still running is cancelled, so its results
            // never reach the lists.
            if (searchTask != null) searchTask.cancel(true);
            searchTask = new SearchTask(callback, helper.getAPIRequest("song_search", 1, "", "", AppConfig.searchText, "", "", "", "", "", "", "", "", "", "", "", "", null));
            searchTask.execute();
        }else{
            errorMessage = getString(R.string.no_internet);
            refreshResultsView();
        }
    }

    /**
     * Reads "load_inter_online". Only the first recognised value preloads an interstitial through
     * helper.loadInterstitial. The other two values and any unknown value do nothing.
     */
    private void loadInterstitialAd(String[] idKey) {
        String interSource = remoteConfig.getString("load_inter_online");

        switch (interSource) {
            case "admob":
                helper.loadInterstitial();
                break;

            case "iron":
                break;

            case "kidoz":
                break;

            default:
                System.out.println("no match");
                break;
        }
    }


    /**
     * "banner_online" picks which helper method fills both ad containers. An unrecognised value
     * leaves both empty. adView and adView2 must already be looked up, which onCreateView does
     * just before calling this.
     */
    private void setupBanners() {
        String bannerSource = remoteConfig.getString("banner_online");

        if (bannerSource.equals("admob")) {
            helper.showAdmobBanner(adView);
            helper.showAdmobBanner(adView2);
        } else if (bannerSource.equals("iron")) {
            helper.showIronSourceBanner(adView);
            helper.showIronSourceBanner(adView2);
        } else if (bannerSource.equals("kidoz")) {
            helper.showKidozBanner(adView);
            helper.showKidozBanner(adView2);
        }
    }

    /**
     * Builds the adapters over the current lists and then updates section visibility. Only the
     * song adapter gets a click callback, because artist and album taps come through the touch
     * listeners.
     */
    private void bindAdapters() {
        songAdapter = new RecentSongAdapter(getActivity(), songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // Copies the whole result list into the shared AppConfig.songs queue and marks it
                // online and new. The tapped index becomes the queue position, so tapping the
                // third song sets 2. It then sends ACTION_PLAY to PlayerService.
                AppConfig.queueOnline = true;
                AppConfig.songs.clear();
                AppConfig.songs.addAll(songs);
                AppConfig.newQueue = true;
                AppConfig.queuePosition = position;
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }

            @Override
            public void onFinished() {
            }
        });
        songList.setAdapter(songAdapter);

        artistAdapter = new ArtistAdapter(artists);
        artistList.setAdapter(artistAdapter);

        albumAdapter = new AlbumAdapter(albums);
        albumList.setAdapter(albumAdapter);

        refreshResultsView();
    }

    /**
     * Clears the menu the activity inflated, so only the search item shows. The item is marked
     * collapsible, and its SearchView gets queryListener. This is called only because onCreateView
     * calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    /**
     * The order of the steps matters. Remote Config is initialised before setupBanners, the click
     * setups and loadInterstitialAd read it. helper exists before performSearch checks the
     * network. The lists and every view are assigned before the first search callback can touch
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.server_act_search, container, false);

        //remote config instance
        initRemoteConfig();

        //fetch remote configs
        fetchRemoteConfig();


        // The tag picks the source list and the extras "type", "id" and "name". For an artist tag,
        // position 1 sends artists.get(1)'s id and title. A tag that matches neither string still
        // starts the activity, but with no extras.
        helper = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String tag) {
                Intent load;
                load = new Intent(getActivity(), SholawatByKategori.class);

                if(tag.equals(getString(R.string.artist))){
                    load.putExtra("type", getString(R.string.artist));
                    load.putExtra("id", artists.get(position).getId());
                    load.putExtra("name", artists.get(position).getTitle());
                }else if(tag.equals(getString(R.string.albums))){
                    load.putExtra("type", getString(R.string.albums));
                    load.putExtra("id", albums.get(position).getId());
                    load.putExtra("name", albums.get(position).getName());
                }
                startActivity(load);

            }
        });

        ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        adView = (LinearLayout) v.findViewById(R.id.ll_adView);
        adView2 = (LinearLayout) v.findViewById(R.id.ll_adView2);

        setupBanners();

        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_search);

        // All three lists scroll horizontally with fixed-size layout, and each gets its own
        // LinearLayoutManager, since a layout manager cannot be shared between RecyclerViews.
        artistList = (RecyclerView) v.findViewById(R.id.rv_search_artist);
        RecyclerView.LayoutManager artistLayout = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistList.setLayoutManager(artistLayout);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumList = (RecyclerView) v.findViewById(R.id.rv_search_albums);
        RecyclerView.LayoutManager albumLayout = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumList.setLayoutManager(albumLayout);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = (RecyclerView) v.findViewById(R.id.rv_search_songs);
        RecyclerView.LayoutManager resultLayout = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songList.setLayoutManager(resultLayout);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        resultsLayout = (LinearLayout) v.findViewById(R.id.ll_search);
        songSection = (LinearLayout) v.findViewById(R.id.ll_search_song);
        artistSection = (LinearLayout) v.findViewById(R.id.ll_search_artist);
        albumSection = (LinearLayout) v.findViewById(R.id.ll_search_albums);

        artistCount = (TextView)v.findViewById(R.id.tv_search_artist_tot);
        albumCount = (TextView)v.findViewById(R.id.tv_search_albums_tot);
        songCount = (TextView)v.findViewById(R.id.tv_search_songs_tot);
        artistLabel = (TextView)v.findViewById(R.id.tv_search_artist);
        seeAllSongsLabel = (TextView) v.findViewById(R.id.tv_search_songs_all);
        albumsLabel = (TextView)v.findViewById(R.id.tv_search_albums);

        // Touch listeners are attached here, once per view creation, after artistList and
        // albumList have been found.
        setupArtistClicks(null);
        setupAlbumClicks(null);

        // Opens SongSearchFragment on top of the current screen. The back-stack name and tag are
        // the search_songs string.
        seeAllSongsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new SongSearchFragment();

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The screen showing in the content container, the last one added to it, is
                // hidden rather than replaced, so it keeps its state. The back-stack entry, named
                // after the screen's string, brings it back on back.
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                transaction.add(R.id.fragment, fragment, getString(R.string.search_songs));
                transaction.addToBackStack(getString(R.string.search_songs));
                transaction.commit();
            }
        });

        // Same hide-and-add pattern, opening ArtistsFragment2 under the search_artist string.
        artistLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ArtistsFragment2();

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                transaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
                transaction.addToBackStack(getString(R.string.search_artist));
                transaction.commit();
            }
        });

        // Same hide-and-add pattern, opening AlbumsFragment3 under the search_albums string.
        albumsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new AlbumsFragment3();

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                transaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
                transaction.addToBackStack(getString(R.string.search_albums));
                transaction.commit();
            }
        });

        // The search runs once on creation with whatever AppConfig.searchText already holds.
        performSearch();

        loadInterstitialAd(null);

        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Shows the results layout if any list has items, and in that case shows each section only
     * when its own list is non-empty. For example, 0 songs, 2 artists and 0 albums shows only the
     * artist section. With all three lists empty, it builds the error panel instead.
     */
    public void refreshResultsView(){
        if(songs.size() > 0 || albums.size() > 0 || artists.size() > 0){
            resultsLayout.setVisibility(View.VISIBLE);
            if(songs.size() > 0){
                songSection.setVisibility(View.VISIBLE);
            }else{
                songSection.setVisibility(View.GONE);
            }
            if(artists.size() > 0){
                artistSection.setVisibility(View.VISIBLE);
            }else{
                artistSection.setVisibility(View.GONE);
            }
            if(albums.size() > 0){
                albumSection.setVisibility(View.VISIBLE);
            }else{
                albumSection.setVisibility(View.GONE);
            }
        }else{
            emptyView.setVisibility(View.VISIBLE);
            // Old panels are removed first, so repeated calls (for example after a failed retry)
            // never stack layouts.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;
            // errorMessage must equal one of these three strings. Otherwise emptyLayout stays
            // null, and the findViewById call below throws.
            if(errorMessage.equals(getString(R.string.no_data))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(getString(R.string.no_internet))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyMsg = (TextView) emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);
            // Retry repeats the last query, because performSearch reads AppConfig.searchText.
            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSearch();
                }
            });
            emptyView.addView(emptyLayout);
        }
    }
}
