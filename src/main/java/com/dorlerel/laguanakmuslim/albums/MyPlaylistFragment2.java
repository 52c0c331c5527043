/*
 * Shows the user's saved playlists in a two-column grid, adds a playlist by name through a dialog,
 * and filters the grid from a search box in the options menu. onCreateView builds everything:
 * remote config setup and fetch, a PlaylistStore that loads and saves playlists, a ServerHelper
 * whose play callback opens SholawatByOFFPlaylistActivity, and a MyPlaylistAdapter over the
 * playlists list. Every refresh path (dialog add, onResume, setUserVisibleHint) clears and refills
 * that same list in place, notifies the adapter, then calls updateEmptyState to swap between the
 * grid and an empty-message view. Refills only work after onCreateView, which the adapter null
 * checks guard.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByOFFPlaylistActivity;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.adapter.MyPlaylistAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;

import java.util.ArrayList;

public class MyPlaylistFragment2 extends Fragment  {


    /**
     * Created in setupRemoteConfig, which onCreateView calls just before fetchRemoteConfig needs
     * it.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Stays false until the first onResume, so that call can skip reloading a list onCreateView
     * has just loaded.
     */
    private Boolean resumed = false;
    private RecyclerView playlistView;
    private MyPlaylistAdapter playlistAdapter;
    private FrameLayout emptyContainer;
    private  Button addButton;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned after onCreateView.
     */
    private ArrayList<PlaylistSongs> playlists;
    private PlaylistStore sholawatStore;
    private ServerHelper listHelper;
    private String TAG = "RemoteConfigFragment";


    private SearchView searchView;
    /**
     * Filters only while the search view is expanded, so collapsing it does not re-filter.
     * Returning true marks the text change as handled; submit returns false and leaves the
     * SearchView's default handling in place.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (playlistAdapter != null) {
                if (!MyPlaylistFragment2.this.searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(s);
                    playlistAdapter.notifyDataSetChanged();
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

        // Binding the listener to the activity ties the callback to the activity's lifecycle. The
        // Boolean result is only logged, and a failed fetch is not logged at all.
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

    // The page index is not used.
    public static MyPlaylistFragment2 newInstance(int page) {

        return new MyPlaylistFragment2();
    }
    /**
     * Opens a title-less dialog with a name field, an add button and a close icon, then focuses
     * the field and shows the keyboard.
     */
    private void showAddPlaylistDialog() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_dialog_addplay);

        final ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_addplay_close);

        final Button buttonOk = (Button) dialog.findViewById(R.id.button_addplay_add);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input is rejected: "   " trims to empty and nothing happens. The untrimmed
                // text is what gets stored, so " Mix " is saved with its spaces.
                if (!nameInput.getText().toString().trim().isEmpty()) {
                     // The list is replaced with what addPlaylist returns rather than appended to,
                     // so the grid matches the store. The false flag matches the
                     // loadPlaylists(false) calls.
                     playlists.clear();
                    playlists.addAll(sholawatStore.addPlaylist(nameInput.getText().toString(), false));
                    Toast.makeText(getActivity(),getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        dialog.show();
        // The width is applied after show(), so the dialog spans the screen width and is only as
        // tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Posting defers focus and the keyboard to a later message on the main thread, after
        // show() has run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                inputManager.showSoftInput(nameInput, 0);
            }
        });
    }

    /**
     * With one or more playlists the grid shows; with none, a fresh no-data view with the
     * no-playlist message and a hidden retry button replaces the grid.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {

            emptyContainer.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {

            emptyContainer.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            // Without this, each call on an empty list would stack another copy of the no-data
            // view.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = (TextView) v.findViewById(R.id.tv_empty_msg);
            emptyText.setText(getString(R.string.err_no_playlist_found));
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(v);
        }
    }

    /**
     * 3600 seconds means the remote values are fetched at most once an hour; defaults come from
     * R.xml.defaults until a fetch activates others.
     */
    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();

        configSettings.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings builtSettings = configSettings.build();
        remoteConfig.setConfigSettingsAsync(builtSettings);

        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // The search item collapses into an icon and shows in the bar only when there is room.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        setupRemoteConfig();
        fetchRemoteConfig();

         sholawatStore = new PlaylistStore(getActivity());
         // The type argument is ignored; the position picks the adapter item sent to the playlist
         // screen.
         listHelper = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {


                Intent intent = new Intent(getActivity(), SholawatByOFFPlaylistActivity.class);
                // The item at that adapter position is sent to the playlist screen.
                intent.putExtra("serveritem", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

         // Loaded before the adapter is built, so the first updateEmptyState already sees the
         // stored playlists.
         playlists = new ArrayList<>();
        playlists.addAll(sholawatStore.loadPlaylists(false));
        addButton = (Button) view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        playlistView = (RecyclerView) view.findViewById(R.id.rv_myplaylist);
        // 2 is the grid's column count.
        RecyclerView.LayoutManager sholawatLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(sholawatLayoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dialog
                showAddPlaylistDialog();
            }
        });

        // Item clicks pass the position to listHelper.showInterstitial. onFinished re-checks the
        // empty state, so the view flips when the adapter reports it is done.
        playlistAdapter = new MyPlaylistAdapter(getActivity(),  playlists, new ItemClickCallback() {
            @Override
            public void onItemClick(int itemPosition) {

                listHelper.showInterstitial(itemPosition,"");

            }

            @Override
            public void onFinished() {
                updateEmptyState();
            }
        },false);
        playlistView.setAdapter(playlistAdapter);
        updateEmptyState();
        listHelper.loadInterstitial();
        // Without this, onCreateOptionsMenu is never called and the search box never appears.
        setHasOptionsMenu(true);
        return view;

    }
    @Override
    public void onResume() {
        // The first resume follows onCreateView, which has just loaded the list.
        if (resumed){

            if (playlistAdapter != null) {
                playlists.clear();
                playlists.addAll(sholawatStore.loadPlaylists(false));
                playlistAdapter.notifyDataSetChanged();
                updateEmptyState();

            }
        }else {
            resumed=true;
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads each time the fragment is reported visible, so playlists changed on other
        // screens show up. The null check covers calls made before onCreateView.
        if (isVisibleToUser) {
            if (playlistAdapter != null) {
                playlists.clear();
                playlists.addAll(sholawatStore.loadPlaylists(false));
                playlistAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


}
