/*
 * Shows the user's saved playlists in a two-column grid, with a button to add a playlist and a
 * search box in the options menu. onCreateView reads the playlists from PlaylistStore on the main
 * thread into the fragment's own list and binds one MyPlaylistAdapter to that list. The add dialog
 * refills the same list from PlaylistStore's result, so the adapter only needs notifying.
 * updateEmptyState chooses between the grid and a message after the first load, after each add,
 * and whenever the adapter reports onFinished. Grid taps go to a ServerHelper whose PlayCallback
 * opens SholawatByMyPlaylist with the tapped playlist.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.dorlerel.laguanakmuslim.adapter.MyPlaylistAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByMyPlaylist;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    private ServerHelper playlistController;
    /**
     * Created in onCreateView from the activity; it is the only source of the playlists shown
     * here.
     */
    private PlaylistStore playlistManager;
    /**
     * The one list the adapter holds. It is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing current data.
     */
    private ArrayList<PlaylistSongs> playlists;
    private SearchView searchView;
    private Button addPlaylistButton;
    private MyPlaylistAdapter playlistAdapter;
    private RecyclerView playlistView;
    private FrameLayout emptyView;
    private FirebaseRemoteConfig remoteConfig;
    private String logTag="RemoteConfigFragment";

    /**
     * setupRemoteConfig must assign remoteConfig before this runs. The result is only logged, and
     * failures are ignored.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // true when this call activated newly fetched values.
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }

    /**
     * Only filters while the adapter exists and the search view is not iconified. Returning true
     * marks the change as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (playlistAdapter!=null) {
                if (!searchView.isIconified()){
                    playlistAdapter.getFilter().filter(query);
                    playlistAdapter.notifyDataSetChanged();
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
     * Builds a one-off dialog with no title, so each open starts with an empty name field. It adds
     * a playlist only when the trimmed name is not empty.
     */
    private void showAddPlaylistDialog(){
        final InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog playlistDialog =new Dialog(getActivity());
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.layout_dialog_add_playlist);

        //initialize EditText
        final EditText nameInput=(EditText)playlistDialog.findViewById(R.id.et_dialog_addplay);
        //initialize close button
        ImageView closeBtn=(ImageView)playlistDialog.findViewById(R.id.iv_addplay_close);
        //initialize Add button
        Button addBtn=(Button)playlistDialog.findViewById(R.id.button_addplay_add);
        //onClick on submit button
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim only decides whether a name was typed; the untrimmed text is saved, so
                // " Pagi " is stored with its spaces.
                if (!nameInput.getText().toString().trim().isEmpty()){
                    // Clearing before addAll keeps the list equal to the store's returned list
                    // instead of appending it after the old entries.
                    playlists.clear();
                    //createPlaylist
                    playlists.addAll(playlistManager.addPlaylist(nameInput.getText().toString(),true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    // Refreshed here because adding the first playlist must replace the empty
                    // message with the grid.
                    updateEmptyState();
                    playlistDialog.dismiss();
                }
            }
        });
        //onClick on close button
        closeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });
        //start playlistDialog
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playlistDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        playlistDialog.show();
        // Width is set after show() so the dialog window spans the screen width instead of keeping
        // the size it was shown at.
        playlistDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Posted to run after the current main-thread work, once the dialog is on screen, so the
        // keyboard request targets a visible field.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //Request keyboard focus
                imm.showSoftInput(nameInput, 0);
                nameInput.requestFocus();
            }
        });
    }

    /**
     * Decides from the fragment's playlists list, which the add dialog and the store keep in sync.
     * Each empty pass removes the old message before adding a new one.
     */
    private void updateEmptyState(){
        if (playlists.size()>0) {
            emptyView.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            //show EmptyView
            emptyView.setVisibility(View.VISIBLE);
            //hide RecyclerView
            playlistView.setVisibility(View.GONE);
            //inflateView
            emptyView.removeAllViews();
            // A null parent drops the inflated root's layout params, so FrameLayout defaults apply
            // on addView.
            View vi = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.layout_err_nodata, null);
            //Find the TextView inside Emptyview
            TextView emptyViewTv= (TextView) vi.findViewById(R.id.tv_empty_msg);
            emptyViewTv.setText(getString(R.string.err_no_playlist_found));
            //Hide retryBtn
            vi.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            //add emptyView to FrameLayout
            emptyView.addView(vi);
        }
    }

    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the search item as the menu's only entry.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                        MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The action view must be the androidx SearchView for this cast to succeed.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here, because the fragment manager attaches the returned view to the
        // container.
        View rootView=inflater.inflate(R.layout.fragment_my_playlist,container,false);

        // setupRemoteConfig must precede fetchRemoteConfig, which uses the instance it sets.
        setupRemoteConfig();
        fetchRemoteConfig();

        playlistManager=new PlaylistStore(getActivity());
        playlistController=new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                //At first Open SholawatByMyPlaylist Activity
                Intent i=new Intent(getActivity(), SholawatByMyPlaylist.class);
                // The whole PlaylistSongs object is sent as an extra, which compiles only because
                // it is Serializable or Parcelable.
                i.putExtra("serveritem", playlistAdapter.getItem(position));
                startActivity(i);
            }
        });
        playlists = new ArrayList<>();
        // Read synchronously on the main thread, so the grid has its data before the adapter is
        // attached below.
        playlists.addAll(playlistManager.loadPlaylists(true));

        addPlaylistButton =(Button)rootView.findViewById(R.id.button_add_myplaylist);
        emptyView=(FrameLayout)rootView.findViewById(R.id.fl_empty);
        playlistView=(RecyclerView)rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(gridLayoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        // Nested scrolling is off, so the grid does not pass its scrolling to a nested-scrolling
        // parent.
        playlistView.setNestedScrollingEnabled(false);
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        //playlistAdapter
        playlistAdapter =new MyPlaylistAdapter(getActivity(),playlists,new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                playlistController.showInterstitial(position, "");
            }

            @Override
            public void onFinished() {
                // Lets the adapter trigger an empty-state refresh after its own operations, such
                // as a change to the list.
                updateEmptyState();
            }
        }, true);
        playlistView.setAdapter(playlistAdapter);
        // Sets the initial grid-or-message state from the playlists just loaded.
        updateEmptyState();
        playlistController.loadInterstitial();
        setHasOptionsMenu(true);

        return rootView;
    }
}
