/*
 * Lists the device's audio albums from MediaStore in a two-column grid with a search box in the
 * options menu. When the fragment's view exists and the tab is visible, setUserVisibleHint starts
 * LoadAlbumsTask. That task queries MediaStore off the main thread only if AppConfig.deviceAlbums
 * is empty. Back on the main thread it builds one SongAdapter over that list and switches between
 * the grid and an empty message. The loaded flag and the null-adapter check stop a view from
 * loading twice, and onCreateView resets both for each new view. Taps go to a ServerHelper whose
 * PlayCallback opens SholawatByOffline for the album.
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
import com.dorlerel.laguanakmuslim.adapter.SongAdapter;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByOffline;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Fragment that lists on-device audio albums from MediaStore in a two-column grid. Results are
 * cached in the shared AppConfig.deviceAlbums list, so they load once per process.
 */
public class AlbumsFragment2 extends Fragment {

    /**
     * Created in onCreateView. Grid taps call its showInterstitial, and its PlayCallback is the
     * code that starts SholawatByOffline.
     */
    private ServerHelper itemController;
    /**
     * Stays null until the current view's first load finishes. queryListener and setupAdapter both
     * test it, and onCreateView sets it back to null.
     */
    private SongAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;

    /**
     * Assigned in onCreateOptionsMenu, which also registers queryListener on it, so the listener
     * only runs once this is set.
     */
    private SearchView searchView;
    /**
     * Filled from a string resource in onCreateView, before any load can finish, so
     * updateEmptyState never shows the initial empty string.
     */
    private String emptyMessage="";
    /**
     * Gates setUserVisibleHint so that a visible tab starts LoadAlbumsTask only until setupAdapter
     * has attached an adapter to the current view.
     */
    private Boolean loaded=false;
    private FirebaseRemoteConfig remoteConfig;
    private String logTag="RemoteConfigFragment";

    /**
     * Needs setupRemoteConfig to have run first, since remoteConfig is only assigned there. The
     * outcome is only logged: a failed fetch is ignored, and nothing in this fragment reads config
     * values.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // fetchAndActivate yields true when this call activated newly fetched values,
                    // and false when they were already active.
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }

    /**
     * Text changes are ignored until the album adapter exists and while the search view is
     * iconified. Returning true marks each change as handled.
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

    private void loadAlbums(){
        //Query local albums
        Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        // The grid's context, unlike getActivity, stays set if the fragment is detached meanwhile.
        Cursor cursor = recyclerView.getContext().getContentResolver().query(albumUri, projection, null, null, null);
        // A null cursor, or one with no rows, adds nothing, and the caller then shows the empty
        // state.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                // The numeric MediaStore _ID is stored as its decimal string, which onPlay later
                // sends as the "id" extra.
                String albumId=String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
                String albumName=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String albumArtist=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String data=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String albumArt="file://" + data;
                // The same art URI is passed for both image arguments of SongEntry.
                AppConfig.deviceAlbums.add(new SongEntry(albumId,albumName,albumArt,albumArt,albumArtist));
            }while(cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; only doInBackground
     * runs off it. execute() passes no params, and the result is always null.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {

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
            // When the list already holds entries, the query is skipped, so a recreated view
            // reuses the albums found earlier in the process.
            if (AppConfig.deviceAlbums.size()==0){
                loadAlbums();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The task can finish after the fragment has left its activity. In that case the
            // adapter is not set up and the progress bar is left visible.
            if (getActivity()!=null){
                // setupAdapter
                setupAdapter();

                // hide progressBar
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * sectionNumber is not stored, so every call returns a fresh fragment with no arguments.
     */
    public static AlbumsFragment2 newInstance(int sectionNumber){
        return new AlbumsFragment2();
    }

    /**
     * The adapter is created only once per view and wraps the shared list itself. loaded is set
     * here so setUserVisibleHint does not start another load.
     */
    private void setupAdapter(){
       // On a second call for the same view, only the empty state is refreshed.
       if (adapter==null){
           adapter = new SongAdapter(getActivity(), AppConfig.deviceAlbums,false);
           recyclerView.setAdapter(adapter);
           loaded=true;
       }
        updateEmptyState();
    }

    /**
     * Uses the app-wide FirebaseRemoteConfig instance. Settings and defaults are applied
     * asynchronously and their tasks are not awaited. The 3600-second interval lets fetches within
     * an hour be served from cache.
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
        // Clearing first drops items added by the activity or other fragments, so the menu holds
        // only the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                        MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The menu resource's action view must be the androidx SearchView, or this cast throws.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loading starts only when the tab becomes visible after its views exist. A hint that
        // arrives before onCreateView is taken up at its end.
        if (isVisibleToUser && recyclerView!=null &&!loaded){
            // A new task is created each time because an AsyncTask instance can be executed only
            // once.
            new LoadAlbumsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView=inflater.inflate(R.layout.fragment_albums,container,false);

        // setupRemoteConfig must run before fetchRemoteConfig, which uses the instance it assigns.
        setupRemoteConfig();
        fetchRemoteConfig();

        itemController=new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                //Open SholawatByOffline Activity
                Intent intent = new Intent(getActivity(), SholawatByOffline.class);
                // The id is the album's MediaStore _ID string, and type is the albums label,
                // telling SholawatByOffline what kind of id it received.
                intent.putExtra("id",adapter.getItem(position).getId());
                intent.putExtra("name",adapter.getItem(position).getName());
                intent.putExtra("type",getString(R.string.albums));
                startActivity(intent);
            }
        });
        emptyMessage=getString(R.string.err_no_albums_found);
        progressBar=(CircularProgressBar)rootView.findViewById(R.id.pb_albums);
        emptyView=(FrameLayout)rootView.findViewById(R.id.fl_empty);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv_albums);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new
                RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Passes the tapped grid position and an empty type to the same
                        // ServerHelper that holds the PlayCallback above.
                        itemController.showInterstitial(position,"");
                    }
                }));
        itemController.loadInterstitial();
        setHasOptionsMenu(true);
        // A view made again for this kept fragment gets a new adapter from its next load.
        adapter=null;
        loaded=false;
        // Re-applies the current hint now that recyclerView is set, so a tab that is already
        // visible starts loading without waiting for another hint.
        setUserVisibleHint(getUserVisibleHint());

        return rootView;
    }

    /**
     * Chooses the grid or the message from the shared list's size, not from any adapter state.
     * Each empty pass removes the previous message view before inflating a new one, so repeated
     * calls do not stack messages.
     */
    public void updateEmptyState(){
        if (AppConfig.deviceAlbums.size()>0){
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
            // Inflating with a null parent drops the layout root's own layout params, so addView
            // gives it FrameLayout's defaults.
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
