/*
 * Lists the device's artists from MediaStore in a three-column grid with a search box in the
 * options menu. Once the view exists and the tab is visible, setUserVisibleHint starts
 * LoadArtistsTask. That task queries MediaStore in the background only while
 * AppConfig.deviceArtists is empty. On the main thread it then wraps that list in one
 * CategoryAdapter and picks the grid or an empty message. The loaded flag, set by setupAdapter and
 * reset by onCreateView, keeps each view to one load. Grid taps go to a ServerHelper whose
 * PlayCallback opens SholawatByOffline with the artist's id and title.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.dorlerel.laguanakmuslim.adapter.CategoryAdapter;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByOffline;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Fragment that lists on-device artists from MediaStore in a three-column grid. Results are cached
 * in the shared AppConfig.deviceArtists list, so they load once per process.
 */
public class ArtistsFragment extends Fragment {

    /**
     * Built in onCreateView. Grid taps call its showInterstitial, and its PlayCallback starts
     * SholawatByOffline.
     */
    private ServerHelper itemController;
    /**
     * Null until the current view's load completes. The search listener and setupAdapter test it,
     * and onCreateView clears it.
     */
    private CategoryAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * Set in onCreateOptionsMenu together with the registration of queryListener, so the listener
     * runs only after this is assigned.
     */
    private SearchView searchView;
    /**
     * Set from the no-artist string in onCreateView before any load can complete.
     */
    private String emptyMessage="";
    /**
     * Becomes true when setupAdapter attaches an adapter, which stops setUserVisibleHint from
     * starting another load for this view.
     */
    private Boolean loaded=false;
    private FirebaseRemoteConfig remoteConfig;
    private String logTag="RemoteConfigFragment";

    /**
     * remoteConfig is assigned only by setupRemoteConfig, so that must run first. The result is
     * only logged, and a failed fetch is ignored.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // true means this call activated newly fetched values; false means they were
                    // already active.
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }

    /**
     * Changes do nothing until the artist adapter exists and while the search view is iconified.
     * Returning true reports each change as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter!=null) {
                if (!searchView.isIconified()){
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Appends one AlbumEntry per artist row to AppConfig.deviceArtists, using the literal string "null"
     * for the two remaining fields. Any exception is caught and printed, so a failed query leaves
     * the list as it was and the empty state shows.
     */
    private void loadArtists(){
        try{
            //Query local artists
            Uri artistUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Media.ARTIST
            };
            // Runs on the background thread. If the fragment has lost its activity by now,
            // getActivity() returns null, and the resulting exception is caught below like any
            // other.
            Cursor cursor = getActivity().getContentResolver().query(artistUri, projection, null, null, null);

            // A null cursor or an empty result adds no rows, and updateEmptyState then shows the
            // no-artist message.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    // The numeric artist _ID becomes its decimal string, the value later sent as
                    // the "id" extra.
                    String artistId=String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String artistName=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    AppConfig.deviceArtists.add(new AlbumEntry(artistId,artistName,"null","null"));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only doInBackground runs off the main thread; the pre- and post-steps touch views on it. No
     * params are passed, and the result is always null.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            //hide EmptyView
            emptyView.setVisibility(View.GONE);
            //hide Recyclerview
            recyclerView.setVisibility(View.GONE);
            //show progressBar
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            //Load artists only if none are loaded yet
            if (AppConfig.deviceArtists.size()==0){
                // Called only while the shared list is empty, because loadArtists appends without
                // clearing.
                loadArtists();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // getActivity() is null once the fragment is detached. The adapter is then not built,
            // and the progress bar stays visible.
            if (getActivity()!=null){
                // setupAdapter
                setupAdapter();
                // hide progressBar
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The section number is discarded, and a new argument-less fragment is returned.
     */
    public static ArtistsFragment newInstance(int sectionNumber){
        return new ArtistsFragment();
    }

    /**
     * The adapter is built only once per view over the shared list, and loaded is set so later
     * visibility changes do not reload.
     */
    private void setupAdapter(){
        // A later call for the same view skips creation and only refreshes the empty state.
        if (adapter==null){
           adapter = new CategoryAdapter(getActivity(), AppConfig.deviceArtists);
           recyclerView.setAdapter(adapter);
            loaded=true;
        }
        updateEmptyState();
    }

    /**
     * Applies a one-hour minimum fetch interval and XML defaults to the shared instance, without
     * waiting for either async task.
     */
    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ) {
        // Clearing removes items from the activity or other fragments before adding the single
        // search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        // The search item shows in the bar only when there is room, and it expands into a
        // collapsible action view.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                        MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // This cast requires the menu's action view to be the androidx SearchView.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only starts a load once the views exist and nothing has loaded yet. This relies on the
        // ViewPager-style visibility hint; one that came before the views is taken up in
        // onCreateView.
        if (isVisibleToUser && recyclerView!=null &&!loaded){
            // An AsyncTask object can run only once, so each load uses a new one.
            new LoadArtistsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        View rootView=inflater.inflate(R.layout.fragment_kategori,container,false);

        setupRemoteConfig();
        fetchRemoteConfig();

        itemController=new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent intent = new Intent(getActivity(), SholawatByOffline.class);
                // type is the artist label, telling SholawatByOffline that the id is an artist id
                // rather than an album id.
                intent.putExtra("type",getString(R.string.artist));
                // getCategory(position) is read when the callback runs, so it refers to whatever
                // the adapter holds at that moment.
                intent.putExtra("id",adapter.getCategory(position).getId());
                intent.putExtra("name",adapter.getCategory(position).getTitle());
                startActivity(intent);
            }
        });
        emptyMessage=getString(R.string.no_artist);
        progressBar=(CircularProgressBar)rootView.findViewById(R.id.pb_cat);
        emptyView=(FrameLayout)rootView.findViewById(R.id.fl_empty);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv_cat);
        // Three columns, unlike the two-column album grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new
                RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tap's position and an empty type go to the ServerHelper that holds
                        // the PlayCallback above.
                        itemController.showInterstitial(position,"");
                    }
                }));
        setHasOptionsMenu(true);
        itemController.loadInterstitial();
        // A view made again for this kept fragment gets a new adapter from its next load.
        adapter=null;
        loaded=false;
        // Applies the visibility hint again now that recyclerView exists, so an already visible
        // tab begins loading at once.
        setUserVisibleHint(getUserVisibleHint());

        return rootView;
    }

    /**
     * Uses the shared list's size to decide. Each time the list is empty, the old message view is
     * removed first, so messages never pile up in emptyView.
     */
    public void updateEmptyState(){
        if (AppConfig.deviceArtists.size()>0){
            //Show RecyclerView
            recyclerView.setVisibility(View.VISIBLE);
            //HideEmptyView
            emptyView.setVisibility(View.GONE);
        }else {
            //HideRecyclerView
            recyclerView.setVisibility(View.GONE);
            //ShowEmptyView
            emptyView.setVisibility(View.VISIBLE);
            //inflateView
            emptyView.removeAllViews();
            // With a null parent, the inflated root loses its layout params, and addView gives it
            // FrameLayout defaults.
            View vi = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.layout_err_nodata, null);
            //Find the TextView inside Emptyview
            TextView emptyViewTv= (TextView) vi.findViewById(R.id.tv_empty_msg);
            emptyViewTv.setText(emptyMessage);
            //Hide retryBtn
            vi.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            //add emptyView to FrameLayout
            emptyView.addView(vi);
        }
    }

}
