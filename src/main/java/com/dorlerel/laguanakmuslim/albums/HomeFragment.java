/*
 * Builds the online home screen: onCreateView looks up the views, sets up Firebase Remote Config
 * and a ServerHelper with a play callback, then loadHomeData asks HomeLoadTask for the "home"
 * request. When the status is "1", five lists (banners, albums, artists, trending songs, recent
 * songs) are filled and bound to a pager and four horizontal RecyclerViews. Item taps call
 * ServerHelper.showInterstitial with a type label. The onPlay callback given to ServerHelper
 * switches on those same labels to either rebuild the shared AppConfig queue and start
 * PlayerService, or open a detail screen. Remote Config strings pick the ad network for banners,
 * interstitials and click handling.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.ironsource.mediationsdk.IronSource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kidoz.sdk.api.KidozInterstitial;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.AlbumAdapter;
import com.dorlerel.laguanakmuslim.adapter.ArtistAdapter;
import com.dorlerel.laguanakmuslim.adapter.BannerPagerAdapter;
import com.dorlerel.laguanakmuslim.adapter.RecentSongAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.LibraryCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.PlaylistInfo;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.network.task.HomeLoadTask;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.BaseActivity;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Each list field is created once in onCreateView and only appended to, and the adapters are built
 * over those same list objects rather than over copies.
 */
public class HomeFragment extends Fragment {

    /**
     * Holds one page per PlaylistInfo in bannerItems; its adapter is created only after a
     * successful load.
     */
    private EnchantedViewPager bannerPager;

    /**
     * homeLayout stays hidden while loading and after a failed response; both ad containers always
     * receive the same banner network.
     */
    private LinearLayout homeLayout, adContainer, adContainer2;

    /**
     * All four lists scroll horizontally, each with its own LinearLayoutManager set in
     * onCreateView.
     */
    private RecyclerView songList, artistList, recentList, albumList;

    /**
     * Both adapters share one class: songAdapter is bound over songItems and recentAdapter over
     * recentItems, and each exists only when "inter_online" matches a known value.
     */
    private RecentSongAdapter songAdapter, recentAdapter;

    private ArtistAdapter artistAdapter;

    private AlbumAdapter albumAdapter;

    private CircularProgressBar loadingBar;

    private FrameLayout emptyContainer;

    /**
     * currentType holds the queue source label ("trend" or "recent") set by the last play in
     * onPlay, and is compared against AppConfig.queueSource.
     */
    private String statusMessage, currentType = "";

    /**
     * The "see all" links; three open a new fragment over the content container and the recent one
     * switches the dashboard page.
     */
    private TextView songsAllText, recentAllText, artistAllText, albumsAllText;

    /**
     * Section wrappers shown or hidden by updateSectionVisibility according to how many items each
     * list holds.
     */
    private LinearLayout trendingLayout, artistLayout, albumsLayout, recentLayout;

    private BannerPagerAdapter bannerAdapter;

    private ServerHelper serverHelper;

    /**
     * Local store that supplies the recent songs section, unlike the other sections which come
     * from the network response.
     */
    private PlaylistStore contentRepository;

    private ArrayList<SongDetail> recentItems;

    private ArrayList<SongDetail> songItems;

    private ArrayList<PlaylistInfo> bannerItems;

    /**
     * Holds AlbumEntry values taken from the response's albumEntries argument; onPlay reads an
     * element by position for artist taps.
     */
    private ArrayList<AlbumEntry> artistItems;

    /**
     * Holds SongEntry values taken from the response's songEntries argument; onPlay reads id and
     * name from them for album taps.
     */
    private ArrayList<SongEntry> albumItems;

    /**
     * Assigned in initRemoteConfig; every getString call below depends on that method having run
     * first.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Assigned only when "load_inter_online" is "kidoz"; it stays null for every other value.
     */
    private KidozInterstitial kidozAd;

    private String TAG = "RemoteConfigFragment";
    /**
     * Starts an asynchronous fetch and activate, so values read soon after may still be the XML
     * defaults or earlier activated values. A failed fetch is not logged or retried here.
     */
    private void fetchRemoteConfig() {


        // Passing the activity ties the listener to that activity's lifecycle, so the Task API
        // drops it when the activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>(){

            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // The Boolean result reports whether this call activated newly fetched values.
                    Log.d(TAG, "Config params updated: " + task.getResult());
                }
            }
        });
    }

    /**
     * The recent section needs at least three songs, while every other section needs just one. For
     * example, 2 recent songs and 1 trending song hide recent but show trending. This must run
     * after the lists are filled.
     */
    private void updateSectionVisibility() {
        if (recentItems.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }
        if (songItems.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }
        if (artistItems.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }
        if (albumItems.size() == 0) {
            albumsLayout.setVisibility(View.GONE);
        } else {
            albumsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only submitting does anything; returning false on text change leaves typing to the
     * SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded, so "sholawat nabi" becomes "sholawat%20nabi" and every
            // other character passes through unchanged. The value goes into shared AppConfig state
            // before SearchFragment is created.
            AppConfig.searchText = query.replace(" ", "%20");

            SearchFragment searchFragment = new SearchFragment();
            androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The screen showing in R.id.fragment (the dashboard holding Home) is hidden rather
            // than removed, so Home's loaded lists survive when the user comes back.
            transaction.hide(fragmentManager.findFragmentById(R.id.fragment));
            // The tag and the back stack name are the same string, so pressing back pops this
            // exact transaction and shows the hidden screen again.
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning true marks the submit as handled.
            return true;
        }
    };

    /**
     * Does nothing over the network when offline and shows the empty view instead. Otherwise it
     * sends the "home" request, whose callback fills the lists and binds the adapters. The retry
     * button calls this again, and because lists are appended to only on success, a retry after a
     * failure starts from empty lists.
     */
    private void loadHomeData() {
        if (serverHelper.isNetworkAvailable()) {
            new HomeLoadTask(new LibraryCallback() {
                @Override
                public void onFinished() {
                    // This callback switches the screen into its loading state: the empty and home
                    // views are hidden and the spinner is shown.
                    emptyContainer.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onResult(String status, ArrayList<PlaylistInfo> playlistInfos, ArrayList<SongEntry> songEntries, ArrayList<AlbumEntry> albumEntries, ArrayList<SongDetail> songDetails) {
                    // onResult can arrive after the fragment is detached; without an activity,
                    // getString and the view updates below would fail, so all UI work is skipped
                    // and only the banner ads are still requested.
                    if (getActivity() != null) {
                        // Only the status "1" is treated as success; any other value, including an
                        // empty one, leaves the lists untouched and shows the server error
                        // message in the empty view with its retry button.
                        if (status.equals("1")) {
                            // The response lists are appended to the fields the adapters will
                            // wrap, so they must be added before the adapters are created below.
                            bannerItems.addAll(playlistInfos);
                            albumItems.addAll(songEntries);
                            artistItems.addAll(albumEntries);
                            songItems.addAll(songDetails);
                            // Recent songs come from the local store, not from the response.
                            recentItems.addAll(contentRepository.loadRecentSongs(true, "15"));
                            // The global queue is seeded only when it is empty and trending songs
                            // arrived. The first trending song then becomes the now playing item
                            // with the "home" label, and an existing queue from elsewhere is left
                            // untouched.
                            if (AppConfig.songs.size() == 0 && songDetails.size() > 0) {
                                AppConfig.songs.addAll(songDetails);
                                ((BaseActivity) getActivity()).setNowPlaying(AppConfig.songs.get(0), "home");
                            }
                            // Visibility is decided from the freshly filled lists before any
                            // adapter is attached.
                            updateSectionVisibility();
                            bannerAdapter = new BannerPagerAdapter(getActivity(), bannerItems);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners the pager starts on index 1, so a banner
                            // sits on each side of the shown one. With one or two banners it stays
                            // on index 0.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }
                            artistAdapter = new ArtistAdapter(artistItems);
                            artistList.setAdapter(artistAdapter);
                            // These two build adapters only when "inter_online" matches a known
                            // value; otherwise the trending and recent lists stay without
                            // adapters.
                            setupSongAdapter(null);
                            setupRecentAdapter(null);
                            albumAdapter = new AlbumAdapter(albumItems);
                            albumList.setAdapter(albumAdapter);
                            homeLayout.setVisibility(View.VISIBLE);
                            statusMessage = getString(R.string.no_artist);
                        } else {
                            statusMessage = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(statusMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden after success and after a server error alike.
                        loadingBar.setVisibility(View.GONE);
                    }
                    // Runs for every response, whatever the status, so banners still load when the
                    // lists did not.
                    loadBanner();
                }
            },serverHelper.getAPIRequest("home", 0,
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    null))
                    .execute();
        } else {
            // The empty view shows the no-internet message with its retry button.
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(R.string.no_internet);
            emptyContainer.setVisibility(View.VISIBLE);
            // Hides the spinner, which may still be showing from an earlier attempt's loading
            // state.
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * The "load_inter_online" value selects the network: "admob" goes through ServerHelper, "iron"
     * through the static IronSource call, and "kidoz" builds a new KidozInterstitial on each call.
     * Any other value only prints a message. It runs once at the end of onCreateView, possibly
     * before the fetch finishes, so default or earlier values may decide it.
     */
    private void loadInterstitial(String[] types) {
        String value = remoteConfig.getString("load_inter_online");
        switch (value) {
            case "admob":
                serverHelper.loadInterstitial();
              break;

            case "iron":
                IronSource.loadInterstitial();
                break;

            case "kidoz":
                kidozAd = new KidozInterstitial( getActivity(), KidozInterstitial.AD_TYPE.INTERSTITIAL);
                kidozAd.loadAd();
                break;

            default:
                System.out.println("no match");
        }
    }

    /**
     * Reads "banner_online" and fills both ad containers from the same network. An unknown value
     * leaves both containers empty without logging.
     */
    private void loadBanner() {
        String value = remoteConfig.getString("banner_online");
        switch (value) {
            case "admob":
                serverHelper.showAdmobBanner(adContainer);
                serverHelper.showAdmobBanner(adContainer2);
                break;

            case "iron":
                serverHelper.showIronSourceBanner(adContainer);
                serverHelper.showIronSourceBanner(adContainer2);
                break;

            case "kidoz":
                serverHelper.showKidozBanner(adContainer);
                serverHelper.showKidozBanner(adContainer2);
                break;
        }
    }

    /**
     * Uses the shared singleton and a 3600 second (one hour) minimum fetch interval, with defaults
     * from R.xml.defaults. Both setters run asynchronously and are not awaited, and this must run
     * before fetchRemoteConfig or any getString call.
     */
    private void initRemoteConfig() {

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(3600);

        FirebaseRemoteConfigSettings settings = configSettings.build();
        remoteConfig.setConfigSettingsAsync(settings);

        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Adds a touch listener to albumList that passes the tapped position and the albums label to
     * showInterstitial. Each of the three accepted values installs the same handler. Any other
     * value leaves album items without click handling, and each call adds one more listener.
     */
    private void setupAlbumClicks(String[] types) {
        String value = remoteConfig.getString("inter_online");
        switch (value) {
            case "admob":
                albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            public void onItemClick(View view, int position) {
                                serverHelper.showInterstitial(position, getString(R.string.albums));
                            }
                        }));
                break;

            case "iron":
                albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            public void onItemClick(View view, int position) {
                                serverHelper.showInterstitial(position, getString(R.string.albums));
                            }
                        }));
                break;

            case "kidoz":
                albumList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            public void onItemClick(View view, int position) {
                                serverHelper.showInterstitial(position, getString(R.string.albums));
                            }
                        }));
                break;

            default:
                System.out.println("no match");
        }
    }



    /**
     * Works the same way as the album setup, but on artistList with the artist label, which onPlay
     * answers by pushing ArtistAlbumsFragment.
     */
    private void setupArtistClicks(String[] types) {
        String value = remoteConfig.getString("inter_online");
        switch (value) {
            case "admob":
                artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            public void onItemClick(View view, int position) {
                                serverHelper.showInterstitial(position, getString(R.string.artist));
                            }
                        }));
                break;


            case "iron":
                artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            public void onItemClick(View view, int position) {
                                serverHelper.showInterstitial(position, getString(R.string.artist));
                            }
                        }));
                break;


            case "kidoz":
                artistList.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            public void onItemClick(View view, int position) {
                                serverHelper.showInterstitial(position, getString(R.string.artist));
                            }
                        }));
                break;

            default:
                System.out.println("no match");
        }
    }

    /**
     * Builds the recent adapter over recentItems. A tap only reaches showInterstitial when the
     * network is available; offline it shows a short no internet toast, so nothing plays. An
     * unmatched "inter_online" value leaves recentList without an adapter.
     */
    private void setupRecentAdapter(String[] types) {
        String value = remoteConfig.getString("inter_online");
        switch (value) {
            case "admob":
                recentAdapter = new RecentSongAdapter(getActivity(), recentItems, new ItemClickCallback() {
                    public void onFinished() {
                    }

                    public void onItemClick(int position) {
                        if (serverHelper.isNetworkAvailable()) {
                            serverHelper.showInterstitial(position, getString(R.string.recent));
                        } else {
                            Toast
                                    .makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                recentList.setAdapter(recentAdapter);
                break;

            case "iron":
                recentAdapter = new RecentSongAdapter(getActivity(), recentItems, new ItemClickCallback() {
                    public void onFinished() {
                    }

                    public void onItemClick(int position) {
                        if (serverHelper.isNetworkAvailable()) {
                            serverHelper.showInterstitial(position, getString(R.string.recent));
                        } else {
                            Toast
                                    .makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                recentList.setAdapter(recentAdapter);

                break;

            case "kidoz":
                recentAdapter = new RecentSongAdapter(getActivity(), recentItems, new ItemClickCallback() {
                    public void onFinished() {
                    }

                    public void onItemClick(int position) {
                        if (serverHelper.isNetworkAvailable()) {
                            serverHelper.showInterstitial(position, getString(R.string.recent));
                        } else {
                            Toast
                                    .makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                recentList.setAdapter(recentAdapter);

                break;

            default:
                System.out.println("no match");
        }
    }


    /**
     * The trending counterpart of the recent setup: it binds songItems to songList with the songs
     * label, which onPlay turns into a "trend" queue.
     */
    private void setupSongAdapter(String[] types) {
        String value = remoteConfig.getString("inter_online");
        switch (value) {
            case "admob":
                songAdapter = new RecentSongAdapter(getActivity(), songItems, new ItemClickCallback() {

                    public void onFinished() {
                    }

                    public void onItemClick(int position) {
                        if (serverHelper.isNetworkAvailable()) {
                            serverHelper.showInterstitial(position, getString(R.string.songs));
                        } else {
                            Toast
                                    .makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                songList.setAdapter(songAdapter);
                break;

            case "iron":
                songAdapter = new RecentSongAdapter(getActivity(), songItems, new ItemClickCallback() {

                    public void onFinished() {
                    }

                    public void onItemClick(int position) {
                        if (serverHelper.isNetworkAvailable()) {
                            serverHelper.showInterstitial(position, getString(R.string.songs));
                        } else {
                            Toast
                                    .makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                songList.setAdapter(songAdapter);

                break;

            case "kidoz":
                songAdapter = new RecentSongAdapter(getActivity(), songItems, new ItemClickCallback() {

                    public void onFinished() {
                    }

                    public void onItemClick(int position) {
                        if (serverHelper.isNetworkAvailable()) {
                            serverHelper.showInterstitial(position, getString(R.string.songs));
                        } else {
                            Toast
                                    .makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                songList.setAdapter(songAdapter);

                break;

            default:
                System.out.println("no match");
        }
    }

    /**
     * Clearing first drops any items inflated by others, so only the search item shows.
     * SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW lets the SearchView expand from its icon. This is only
     * called because onCreateView sets setHasOptionsMenu(true).
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView)menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(this.queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The order matters here. Remote Config is set up before anything reads it, serverHelper and
     * the lists exist before loadHomeData uses them, and the views are found before loadHomeData,
     * because its offline branch touches emptyContainer and loadingBar straight away.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_depan, container, false);
        setHasOptionsMenu(true);

        initRemoteConfig();
        fetchRemoteConfig();

        serverHelper = new ServerHelper(getActivity(), new PlayCallback() {
            public void onPlay(int position, String type) {
                // The type labels are resolved strings compared with equals, so they must match
                // the labels passed to showInterstitial by the click handlers.
                if (type.equals(getString(R.string.songs))) {
                         currentType = "trend";
                        AppConfig.queueOnline = true;
                        // The shared queue is rebuilt when its source changes or it no longer
                        // holds this list; tapping another trending song while "trend" is active
                        // keeps the queue and only moves the position.
                        if (!AppConfig.queueSource.equals(currentType) || !AppConfig.songs.equals(songItems)) {
                            AppConfig.songs.clear();
                            AppConfig.songs.addAll(songItems);
                            AppConfig.queueSource = currentType;
                            // newQueue is raised only when the queue was replaced, and
                            // queuePosition is updated on every tap.
                            AppConfig.newQueue = true;
                        }
                        AppConfig.queuePosition = position;
                        Intent intent = new Intent(getActivity(), PlayerService.class);
                        // PlayerService is started with the "action.ACTION_PLAY" action after the
                        // queue fields are set, so the service sees the final position.
                        intent.setAction("action.ACTION_PLAY");
                        getActivity().startService(intent);
                } else if (type.equals(getString(R.string.recent))) {
                         currentType = "recent";
                        AppConfig.queueOnline = true;
                        // Same rule as the trending branch, checked against recentItems and the
                        // "recent" source.
                        if (!AppConfig.queueSource.equals(currentType) || !AppConfig.songs.equals(recentItems)) {
                            AppConfig.songs.clear();
                            AppConfig.songs.addAll(recentItems);
                            AppConfig.queueSource = currentType;
                            AppConfig.newQueue = true;
                        }
                        AppConfig.queuePosition = position;
                        Intent intent = new Intent(getActivity(), PlayerService.class);
                        intent.setAction("action.ACTION_PLAY");
                        getActivity().startService(intent);

                } else if (type.equals(getString(R.string.artist))) {
                    Fragment fragment= new ArtistAlbumsFragment();
                    Bundle bundle = new Bundle();
                    // The tapped AlbumEntry travels as a Serializable argument under the
                    // "serveritem" key.
                    bundle.putSerializable("serveritem", artistItems.get(position));
                    fragment.setArguments(bundle);
                    androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    // The screen showing in the content container, the last one added to it, is hidden.
                    transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                    // The fragment is added over the hidden screen and put on the back stack under
                    // the albums label, so back returns here.
                    transaction.add(R.id.fragment, fragment, getString(R.string.albums));
                    transaction.addToBackStack(getString(R.string.albums));
                    transaction.commit();
                    ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (type.equals(getString(R.string.albums))) {
                    // Album taps open SholawatByKategori with the albums label, plus the tapped
                    // entry's id and name as extras.
                    Intent intent = new Intent(getActivity(), SholawatByKategori.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albumItems.get(position).getId());
                    intent.putExtra("name", albumItems.get(position).getName());
                    startActivity(intent);
                } else if (type.equals(getString(R.string.banner))) {
                    // Banner taps also pass the playlist's songs extra besides type, id and title.
                    Intent intent = new Intent(getActivity(), SholawatByKategori.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", bannerItems.get(position).getId());
                    intent.putExtra("name", bannerItems.get(position).getTitle());
                    intent.putExtra("songs", bannerItems.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        contentRepository = new PlaylistStore(getActivity());
        adContainer = (LinearLayout)root.findViewById(R.id.ll_adView);
        adContainer2 = (LinearLayout)root.findViewById(R.id.ll_adView2);
        recentItems = new ArrayList<>();
        artistItems = new ArrayList<>();
        bannerItems = new ArrayList<>();
        albumItems = new ArrayList<>();
        songItems = new ArrayList<>();
        loadingBar = (CircularProgressBar)root.findViewById(R.id.pb_home);
        emptyContainer = (FrameLayout)root.findViewById(R.id.fl_empty);




        // The error layout is inflated without a parent and added to emptyContainer once.
        // loadHomeData later finds its tv_empty_msg through emptyContainer, and its retry button
        // reruns loadHomeData.
        View errorView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(errorView);
        errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadHomeData();
            }
        });
        bannerPager = (EnchantedViewPager)root.findViewById(R.id.viewPager_home);
        // Turns on the pager's scale and alpha page effects.
        bannerPager.useScale();
        bannerPager.useAlpha();


        artistList = (RecyclerView)root.findViewById(R.id.rv_home_artist);
        LinearLayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistList.setLayoutManager(artistLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize(true) tells RecyclerView that item changes never alter the list's own
        // size; the three lists below repeat this setup.
        artistList.setHasFixedSize(true);
        albumList = (RecyclerView)root.findViewById(R.id.rv_home_albums);
        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        songList = (RecyclerView)root.findViewById(R.id.rv_home_songs);
        LinearLayoutManager songLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songList.setLayoutManager(songLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        recentList = (RecyclerView)root.findViewById(R.id.rv_home_recent);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);


        homeLayout = (LinearLayout)root.findViewById(R.id.ll_home);
        trendingLayout = (LinearLayout)root.findViewById(R.id.ll_trending);
        artistLayout = (LinearLayout)root.findViewById(R.id.ll_artist);
        albumsLayout = (LinearLayout)root.findViewById(R.id.ll_albums);
        recentLayout = (LinearLayout)root.findViewById(R.id.ll_recent);
        artistAllText = (TextView)root.findViewById(R.id.tv_home_artist_all);
        songsAllText = (TextView)root.findViewById(R.id.tv_home_songs_all);
        albumsAllText = (TextView)root.findViewById(R.id.tv_home_albums_all);
        recentAllText = (TextView)root.findViewById(R.id.tv_home_recent_all);

        // Runs only after every view field is assigned, because the result callback touches all of
        // the sections.
        loadHomeData();
        setupArtistClicks(null);
        setupAlbumClicks(null);
        // Artist "see all" hides the current content screen and pushes ArtistFragment on the back
        // stack under the artist label, then sets the title; the host activity must be
        // SholawatOnlineMain for the cast.
        artistAllText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment fragment = new ArtistFragment();
                androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                transaction.add(R.id.fragment, fragment, getString(R.string.artist));
                transaction.addToBackStack(getString(R.string.artist));
                transaction.commit();
                ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });
        // Albums "see all" pushes AlbumsFragment the same way, under the albums label.
        albumsAllText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment fragment = new AlbumsFragment();
                androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                transaction.add(R.id.fragment, fragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        // Songs "see all" pushes SongByCategoryFragment2 under the all_songs label.
        songsAllText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment fragment = new SongByCategoryFragment2();
                androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                transaction.add(R.id.fragment, fragment, getString(R.string.all_songs));
                transaction.addToBackStack(getString(R.string.all_songs));
                transaction.commit();
                ((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });
        // Any exception from the static bottomNav call, such as when it is not set, is caught and
        // printed, so the tap then does nothing.
        recentAllText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Switches the dashboard to its second page
                    DashboardFragment.bottomNav.changeCurrentItem(1);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        // The interstitial is requested once per view creation, after the lists and click handlers
        // are set up.
        loadInterstitial(null);
        return root;
    }
}
