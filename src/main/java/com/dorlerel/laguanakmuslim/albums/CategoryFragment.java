/*
 * Loads categories from the server page by page into a three-column grid, with search filtering
 * and an error or empty view when nothing is shown. onCreateView resets the paging fields and
 * wires the grid. It adds a tap listener that passes the position to controller.showInterstitial
 * and a scroll listener that asks for more pages, then requests page 1. Each response in
 * loadCategories either appends entries and advances page, or sets endReached or emptyMessage and
 * calls updateEmptyState. The loading flag keeps scroll requests from overlapping, and loadingMore
 * tells updateAdapter whether to build the adapter or only refresh it.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.CategoryListAdapter;
import com.dorlerel.laguanakmuslim.callbacks.AlbumListCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.ArtistEntry;
import com.dorlerel.laguanakmuslim.network.task.CategoryLoadTask;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatByKategori;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    /**
     * Backing list for the grid. A new one is made in onCreateView, and each non-empty page is
     * appended to it.
     */
    private ArrayList<ArtistEntry> categories;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private CategoryListAdapter categoryAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * The scroll listener sets this before it posts a load. It is cleared once a response is
     * handled or the network check fails, so scrolling starts only one page request at a time.
     */
    private Boolean loading = false;
    /**
     * Next page to request. It rises only when a page returns entries: after pages 1 and 2 both
     * return categories it is 3, and an empty page 3 leaves it at 3.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty. After that, scrolling tells the adapter to hide its
     * progress bar instead of requesting more.
     */
    private Boolean endReached = false;
    /**
     * False for the first load of each view. Once it is true, updateAdapter refreshes the existing
     * adapter instead of replacing it.
     */
    private Boolean loadingMore = false;
    /**
     * Holds the text of one string resource. updateEmptyState compares it against those resources
     * to pick which error layout to inflate.
     */
    private String emptyMessage;
    private SearchView searchView;
    private ServerHelper controller;
    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    /**
     * Limits real fetches to one per 3600 seconds and registers defaults from the defaults XML;
     * both calls are asynchronous. It must run before fetchRemoteConfig, which uses the
     * remoteConfig field it sets.
     */
    private void initRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    private void fetchRemoteConfig() {
        // The listener is bound to the activity, so it is removed when that activity stops. The
        // outcome is only logged, and nothing in this class reads config values.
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
     * Builds a "cat_list" request for the current page and runs it. With no network it shows the
     * no-internet view and releases the loading flag, so a later scroll or retry can try again.
     */
    private void loadCategories(){
        if (controller.isNetworkAvailable()) {
            CategoryLoadTask categoriesLoadTask = new CategoryLoadTask(new AlbumListCallback() {
                @Override
                public void onFinished() {
                    // Acts only while the list is empty, so once categories are shown, later pages
                    // do not hide the grid behind the spinner.
                    if (CategoryFragment.this.categories.size() == 0) {
                        CategoryFragment.this.categories.clear();
                        CategoryFragment.this.emptyContainer.setVisibility(View.GONE);
                        CategoryFragment.this.recyclerView.setVisibility(View.GONE);
                        CategoryFragment.this.progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String errCode, String errMsg, ArrayList<ArtistEntry> categoryEntries) {
                    // Responses that arrive after the fragment has left its activity are ignored,
                    // since getString and the views need it.
                    if (getActivity() != null) {
                        // Only status "1" counts as a usable reply. Within it, errCode "-1" is
                        // handled as an access error and any other code as data.
                        if (status.equals("1")) {
                            if (!errCode.equals("-1")) {
                                if (categoryEntries.size() == 0) {
                                    endReached = true;
                                    emptyMessage =  getString(R.string.err_no_albums_found);
                                    // categoryAdapter is still null when the very first page is
                                    // empty, because updateAdapter has not run yet. The catch
                                    // keeps that case from aborting the empty-state update below.
                                    try {
                                        categoryAdapter.hideProgressBar();
                                    }catch(Exception e){e.printStackTrace();}
                                    // If earlier pages loaded, this leaves the grid visible; the
                                    // no-data view appears only while the list is still empty.
                                    updateEmptyState();
                                } else {
                                    // page advances before updateAdapter, so the next scroll asks
                                    // for the following page.
                                    page = page + 1;
                                    CategoryFragment.this.categories.addAll(categoryEntries);
                                    updateAdapter();
                                }
                            } else {
                                // Only shows a dialog; the list and the empty view are left as
                                // they were.
                                controller.showErrorDialog(getString(R.string.error_unauth_access), errMsg);
                            }
                        } else {
                            // Any status other than "1" ends in the server-error view, or keeps
                            // the grid if it already has items.
                            emptyMessage =  getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs for every outcome handled above, so the spinner shown by onFinished
                        // is hidden and scrolling can request again.
                        CategoryFragment.this.progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, controller.getAPIRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The request above was built from the same page value that is passed here.
            categoriesLoadTask.execute(String.valueOf(page));
        } else {
            CategoryFragment.this.emptyMessage =  getString(R.string.no_internet);
            updateEmptyState();//Update empty view with no internet error message
            loading = false;
        }
    }

    /**
     * On the first successful page it creates the adapter over categories, attaches it and shows
     * the grid. On later pages loadingMore is true, so only the existing adapter is refreshed.
     */
    private void updateAdapter(){
        if (!loadingMore) {
            categoryAdapter = new CategoryListAdapter(getActivity(), categories);
            recyclerView.setAdapter(categoryAdapter);

            updateEmptyState();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in this menu, so only the search item from
        // menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept so the query listener can check whether the search field is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Filters only once an adapter exists and the search view is expanded. Returning true marks
     * the change as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (categoryAdapter != null){
                if (!searchView.isIconified()){
                    categoryAdapter.getFilter().filter(query);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false lets SearchView perform its default submit action; filtering happens
            // on each text change instead.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_kategori, container, false);
        // Remote config is set up before the fetch, because fetchRemoteConfig uses the field this
        // fills.
        initRemoteConfig();
        fetchRemoteConfig();
        //Init controller and callback to be used from
        //category list interaction
        controller = new ServerHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent i = new Intent(getActivity(), SholawatByKategori.class);
                i.putExtra("type", getString(R.string.categories)) ;
                // The position is resolved through the adapter's getCategory, and that entry's id
                // and title go to the next screen as extras.
                i.putExtra("id", CategoryFragment.this.categoryAdapter.getCategory(position).getId()) ;
                i.putExtra("name", CategoryFragment.this.categoryAdapter.getCategory(position).getTitle()) ;
                startActivity(i);
            }

        });
        //Initialize views
        categories = new ArrayList<>();
        // A fragment instance can get onCreateView again after its view was destroyed, so the
        // paging fields are reset here rather than relying on their initial values.
        page = 1;
        endReached = false;
        loadingMore = false;
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        // The grid has 3 columns. getSpanSize below gives placeholder rows the value from getSpanCount() and
        // every category one column.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Span sizes are only requested for items of an attached adapter, which exists once
        // updateAdapter has created categoryAdapter.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return CategoryFragment.this.categoryAdapter.isPlaceholder(position) ?
                        CategoryFragment.this.gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);


        RecyclerItemTouchListener itemTouchListener = new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                controller.showInterstitial(position, "");
            }
        });
        recyclerView.addOnItemTouchListener(itemTouchListener);

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!endReached) {
                    if (!loading){
                        loading = true;
                        Handler handler = new Handler();
                        // A delay of 0 posts the load to this thread's message queue, so it starts
                        // after the scroll callback returns rather than inside it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This stays true until a new view resets it, so every page after
                                // the first refreshes the existing adapter.
                                loadingMore = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    categoryAdapter.hideProgressBar();
                }

            }

        });
        // First page request for this view. loadingMore is false, so its result creates the
        // adapter.
        loadCategories();


        controller.loadInterstitial();
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    //Method to handle empty view depending on error type
    public void updateEmptyState() {
        // Any loaded item keeps the grid visible, whatever emptyMessage holds.
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared before adding, so repeated calls do not stack error layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // Both the "no category" and "no albums" messages use the no-data layout. The chosen
            // layout must contain tv_empty_msg and btn_empty_try, which are looked up below.
            if (emptyMessage.equals(getString(R.string.no_category))
                    || emptyMessage.equals(getString(R.string.err_no_albums_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.no_internet))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView txtView = (TextView) layout.findViewById(R.id.tv_empty_msg);
            txtView.setText(emptyMessage);
            View btnTryAgain = layout.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries with the current page and loadingMore values; the loading flag is
                    // not set for this request.
                    loadCategories();
                }
            });
            emptyContainer.addView(layout);
        }
    }

}
