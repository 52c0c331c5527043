/*
 * Shows a paged grid of artists from the server, three per row, and opens an artist's albums or a
 * search screen on top of it. onCreateView resets the list and paging state, wires the grid, touch
 * and scroll listeners, then calls loadArtists for the first page; later pages are requested by
 * the scroll listener. The callback built in loadArtists appends each page, advances page, and
 * chooses between showArtists and showEmptyState. The loading, noMoreArtists and appending flags
 * are shared between the scroll listener and that callback, and appending decides whether
 * showArtists makes a new adapter or refreshes the one it has. A tap goes through
 * serverHelper.showInterstitial, and the PlayCallback given to ServerHelper opens
 * ArtistAlbumsFragment for that position.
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
import com.dorlerel.laguanakmuslim.adapter.CategoryAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ArtistListCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.network.task.ArtistListLoader;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.RecyclerItemTouchListener;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistFragment extends Fragment
{
	private CircularProgressBar progressBar;
	private RecyclerView recyclerView;
	private FrameLayout emptyView;
	private CategoryAdapter adapter;
	/**
	 * Holds every artist loaded so far, in page order; onPlay reads the tapped artist from it by
	 * position, so its order must match the grid.
	 */
	private ArrayList<AlbumEntry> artists;
	private ServerHelper serverHelper;
	private String emptyMessage;
	private GridLayoutManager layoutManager;
	/**
	 * Next page to request, starting at 1; it grows only when a non-empty page arrives, so an
	 * error or an empty reply asks for the same page again next time.
	 */
	private int page = 1;
	/**
	 * Set once an empty page arrives, after which scrolling no longer starts a request; reset only
	 * with the list when the view is made again.
	 */
	private Boolean noMoreArtists = false;
	/**
	 * Set true by the scroll listener before it calls loadArtists; while false, showArtists builds
	 * a new adapter, and while true it only refreshes the existing one. It is set back to false
	 * only in onCreateView.
	 */
	private Boolean appending = false;
	/**
	 * Guards against a second page request while one is still running; cleared in onResult, or
	 * when no network skips the request.
	 */
	private Boolean loading = false;

	/**
	 * Assigned in setupRemoteConfig, which has to run before fetchRemoteConfig reads it.
	 */
	private FirebaseRemoteConfig remoteConfig;

	private String logTag = "RemoteConfigFragment";

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Items from the activity or other fragments are removed first, so the bar shows only this
		// fragment's search item.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		// The item sits in the bar when there is room and collapses to an icon that expands into
		// the SearchView.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextChange(String query)
		{
			// Returning false leaves typing to the SearchView itself; a search starts only on
			// submit.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query)
		{
			// Spaces are replaced by %20 before the query is stored in the shared
			// AppConfig.searchText, where ArtistsFragment2 can read it.
			AppConfig.searchText = query.replace(" ", "%20");

            ArtistsFragment2 searchFragment = new ArtistsFragment2();
            FragmentTransaction searchTransaction = getFragmentManager().beginTransaction();
			searchTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The screen showing in the content container is hidden while the search fragment is added
			// over it, so pressing back shows the artist list again.
			searchTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
			searchTransaction.add(R.id.fragment, searchFragment, getString(R.string.search_artist));
			searchTransaction.addToBackStack(getString(R.string.search_artist));
			searchTransaction.commit();

			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_kategori, container, false);

		// setupRemoteConfig must come first because fetchRemoteConfig uses the remoteConfig it
		// assigns.
		setupRemoteConfig();
		fetchRemoteConfig();

        serverHelper = new ServerHelper(getActivity(), new PlayCallback()
		{
			@Override
			public void onPlay(int position, String type)
			{
				Fragment fragment = new ArtistAlbumsFragment();
				Bundle bundle = new Bundle();
                // The tapped artist goes to the albums screen as a Serializable argument under the
                // "serveritem" key.
                bundle.putSerializable("serveritem", artists.get(position));
				fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
				transaction.add(R.id.fragment, fragment, getString(R.string.albums));
				transaction.addToBackStack(getString(R.string.albums));
				transaction.commit();

				((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
			}
		});

		// A fresh list and reset flags mean no artists or end-of-list state carry over from an
		// earlier view.
		artists = new ArrayList<AlbumEntry>();
		// A view made again for this kept fragment starts its list, and the paging, from page 1.
		page = 1;
		noMoreArtists = false;
		appending = false;

		progressBar = (CircularProgressBar)rootView.findViewById(R.id.pb_cat);
		emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(),3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				// A placeholder row takes the span count of the layout manager as its span, while
				// every artist takes one of the three columns.
				return adapter.isPlaceholder(position) ? layoutManager.getSpanCount() : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				serverHelper.showInterstitial(position, "");
			}
		}));
		// The page argument here shadows the field and is not used; loadArtists requests the page
		// held in the field. Both flags must be false, so a scroll during a running request, or
		// after an empty page, does nothing.
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager)
		{
			@Override
			public void onLoadMore(int page, int totalItemsCount)
			{
				if(!noMoreArtists && !loading)
				{
					loading = true;
					// Posting with zero delay runs loadArtists as a later message on this thread's
					// looper instead of inside the scroll callback.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							appending = true;
							loadArtists();
						}
					}, 0);
				}
			}
		});

		// appending is still false here, so the first successful page makes showArtists create the
		// adapter.
		loadArtists();
		serverHelper.loadInterstitial();
		setHasOptionsMenu(true);

		return rootView;
	}

	// Fetch remote config
	private void fetchRemoteConfig()
	{
		// fetchAndActivate fetches remote values and activates them; its Boolean result is true
		// when newly fetched values were activated.
		Task<Boolean> fetchTask = remoteConfig.fetchAndActivate();

		OnCompleteListener<Boolean> completeListener = new OnCompleteListener<Boolean>()
		{
			@Override
			public void onComplete(Task<Boolean> task)
			{
				if (task.isSuccessful())
				{
					boolean updated = task.getResult();
					Log.d(logTag, "Config params updated: " + updated);
				}
			}
		};

		// Registering with the activity ties the listener to that activity's lifecycle, so it is
		// removed when the activity stops.
		fetchTask.addOnCompleteListener(getActivity(), completeListener);
	}

	private void loadArtists()
	{
		if (serverHelper.isNetworkAvailable())
		{
			ArtistListCallback callback = new ArtistListCallback()
			{
				@Override
				public void onFinished()
				{
					// The spinner replaces the grid only while the list is empty, that is, for the
					// first page; when more pages are appended the grid stays as it is.
					if (artists.size() == 0)
					{
						artists.clear();
						emptyView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onResult(String success, String errorCode, String message, ArrayList<AlbumEntry> artistList)
				{
					// A reply that arrives after the fragment is detached changes no views.
					if (getActivity() != null)
					{
						// Only success "1" counts as an answer; within it errorCode "-1" shows the
						// unauthorized-access dialog, and any other code is treated as a page of
						// data.
						if (success.equals("1"))
						{
							if (!errorCode.equals("-1"))
							{
								// An empty page ends the paging. On the first page showEmptyState
								// shows the no-artist layout; on a later page, with, say, 60
								// artists already loaded, it just keeps the grid visible.
								if (artistList.size() == 0)
								{
									noMoreArtists = true;
									emptyMessage = getString(R.string.no_artist);
									showEmptyState();
								}
								else
								{
									page = page + 1;
									artists.addAll(artistList);
									showArtists();
								}
							}
							else
							{
								serverHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
							}
						}
						else
						{
							emptyMessage = getString(R.string.err_server);
							showEmptyState();
						}
						// Reached after every reply handled while attached, so the next scroll can
						// request again.
						progressBar.setVisibility(View.GONE);
						loading = false;
					}
				}
			};
			// The request is built from the current page, and the same number is passed to the
			// loader as a string.
			new ArtistListLoader(callback, serverHelper.getAPIRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
		}
		else
		{
			emptyMessage = getString(R.string.no_internet);
			// When there is no network, loading is reset here, so it blocks no later scroll load.
			showEmptyState();
			loading = false;
		}
	}

	/**
	 * On the first page the adapter is created and set, and showEmptyState swaps the empty view
	 * for the grid; later pages only notify the adapter, which keeps its scroll position.
	 */
	private void showArtists()
	{
		if (!appending)
		{
			adapter = new CategoryAdapter(getActivity(), artists);
			recyclerView.setAdapter(adapter);
			showEmptyState();
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

    private void setupRemoteConfig() {
        // Initialize Firebase Remote Config
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Set Remote Config settings
        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds is one hour, so a fetch within an hour of the previous one uses cached
        // values.
        configSettingsBuilder.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings configSettings = configSettingsBuilder.build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Apply the default config settings
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

	public void showEmptyState()
	{
		// The empty layout is built only when there are no artists. It picks its layout by
		// matching emptyMessage against the three known strings, so any other message leaves
		// errorLayout null.
		if(artists.size() > 0)
		{
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			// Old layouts are removed so repeated calls, for example after retries, do not stack
			// error views.
			emptyView.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View errorLayout = null;

			if (emptyMessage.equals(getString(R.string.no_artist)))
			{
				errorLayout = inflater.inflate(R.layout.layout_err_nodata, null);
			}
			else if (emptyMessage.equals(getString(R.string.no_internet)))
			{
				errorLayout = inflater.inflate(R.layout.layout_err_internet, null);
			}
			else if (emptyMessage.equals(getString(R.string.err_server)))
			{
				errorLayout = inflater.inflate(R.layout.layout_err_server, null);
			}

            ((TextView) errorLayout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
			// Retry calls loadArtists again with the current page and the current appending flag.
			errorLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadArtists();
				}
			});

			emptyView.addView(errorLayout);
		}
	}
}
