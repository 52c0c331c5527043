/*
 * Shows the server's song list in a RecyclerView, loading it one page at a time as the user
 * scrolls. loadSongs requests the current page and its callback appends the results, advances page
 * and calls updateSongList, which builds the adapter for the first page and only refreshes it for
 * later pages. The scroll listener appends a null footer row, sets isLoadingMore and calls
 * loadSongs; the task callback removes that footer again. Playing a song copies this list into the
 * shared AppConfig queue and starts PlayerService, and a submitted search opens SongSearchFragment
 * over this screen.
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
import com.dorlerel.laguanakmuslim.adapter.SongAdapter2;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.callbacks.SongsPageCallback;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.network.task.PlaylistSongsTask;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EndlessScrollListener;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCategoryFragment2 extends Fragment
{
	private RecyclerView recyclerView;
	private SongAdapter2 adapter;
	private FrameLayout emptyView;
	private CircularProgressBar progressBar;

	/**
	 * Backs the adapter; during a load-more its last element is the null footer row.
	 */
	private ArrayList<SongDetail> songs;
	/**
	 * Compared with AppConfig.queueSource to tell whether the player queue was built from this
	 * list.
	 */
	private String category = "all";
	/**
	 * Set before each updateEmptyState call on an empty list, which picks its layout by comparing
	 * this text with string resources.
	 */
	private String errorMessage;

	private ServerHelper serverClient;
	/**
	 * The next page to request; it starts at 1 and advances only after a non-empty page.
	 */
	private int page = 1;
	/**
	 * Set when a page comes back empty, which stops any further load-more.
	 */
	private Boolean noMoreSongs = false;
	private Boolean isLoadingMore = false;
	/**
	 * Stops the scroll listener from starting a second load-more while one is still pending.
	 */
	private Boolean isLoading = false;
	private String logTag = "RemoteConfigFragment";
	private FirebaseRemoteConfig remoteConfig;

	private void initRemoteConfig()
	{
		// With a 3600-second minimum interval, fetches within the hour are answered from the
		// cached values.
		final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
		remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setConfigSettingsAsync(configSettings);
		// Defaults from R.xml.defaults apply until a fetch is activated.
		remoteConfig.setDefaultsAsync(R.xml.defaults);
	}

	private void fetchRemoteConfig()
	{
		// The listener is tied to the activity, and the fetched values are only logged here.
		remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>()
		{
			@Override
			public void onComplete(Task<Boolean> task)
			{
				if (task.isSuccessful())
				{
					final boolean updated = task.getResult();
					Log.d(logTag, "Config params updated: " + updated);
				}
			}
		});
	}

	public SongByCategoryFragment2()
	{

	}

	private void loadSongs()
	{
		if (serverClient.isNetworkAvailable())
		{
			new PlaylistSongsTask(new SongsPageCallback()
			{
				@Override
				public void onFinished()
				{
					// During a load-more the last element is the null footer; after removal the
					// size equals the footer's old index, so 20 songs plus footer gives size 21,
					// and index 20 is notified.
					if (isLoadingMore)
					{
						songs.remove(songs.size() - 1);
						adapter.notifyItemRemoved(songs.size());
					}

					if (songs.size() == 0)
					{
						songs.clear();
						emptyView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onResult(String response, String errorCode, String msg, ArrayList<SongDetail> songList)
				{
					// The result can arrive after the fragment has left its activity, and
					// getString and the views need it.
					if (getActivity() != null)
					{
						// "1" means success; an errorCode of "-1" shows the unauthorized-access
						// dialog instead of the list.
						if (response.equals("1"))
						{
							if (!errorCode.equals("-1"))
							{
								// An empty page marks the end; updateEmptyState shows the no-data
								// layout only if no songs are loaded at all.
								if (songList.size() == 0)
								{
									noMoreSongs = true;
									errorMessage = getString(R.string.no_song);
									updateEmptyState();
								}
								else
								{
									songs.addAll(songList);
									// If the player's queue came from this category, it is
									// refilled so the newly loaded songs can be played, and an
									// empty PlaylistSongs event is posted on the bus.
									if (isLoadingMore && AppConfig.queueSource.equals(category))
									{
										AppConfig.songs.clear();
										AppConfig.songs.addAll(songs);
										try
										{
											EventBusProvider.getBus().post(new PlaylistSongs("","",null));
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}

									// Page advances only here, so a failed or empty request leaves
									// page unchanged and a retry asks for the same page.
									page++;

									updateSongList();
								}
							}
							else
							{
								serverClient.showErrorDialog(getString(R.string.error_unauth_access), msg);
							}
						}
						else
						{
							errorMessage = getString(R.string.err_server);
							updateEmptyState();
						}

						// The spinner and the isLoading flag are cleared for every result that
						// arrives while the fragment is attached.
						progressBar.setVisibility(View.GONE);
						isLoading = false;
					}
				}
			}, serverClient.getAPIRequest("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
		}
		else
		{
			// No request is made: a load-more's footer comes out again and loading clears.
			if (isLoadingMore)
			{
				songs.remove(songs.size() - 1);
				adapter.notifyItemRemoved(songs.size());
			}
			isLoading = false;
			errorMessage = getString(R.string.no_internet);
			updateEmptyState();
		}
	}

	/**
	 * A first-page load creates and attaches a new adapter; a load-more keeps it and only notifies
	 * it, since songs is the same list.
	 */
	private void updateSongList()
	{
		if (!isLoadingMore)
		{
			adapter = new SongAdapter2(getActivity(), songs, new ItemClickCallback()
			{
				@Override
				public void onFinished()
				{

				}

				@Override
				public void onItemClick(int position)
				{
					// The tapped position is passed to serverClient.showInterstitial.
					serverClient.showInterstitial(position, "");
				}

			}, "server");

			recyclerView.setAdapter(adapter);

			updateEmptyState();
		}
		else
			adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.server_act_song_by_cat, container, false);

		initRemoteConfig();
		fetchRemoteConfig();

		serverClient = new ServerHelper(getActivity(), new PlayCallback()
		{
			@Override
			public void onPlay(int position, String listType)
			{
				// Switching to another category, or a queue that no longer holds this list,
				// replaces the player queue with this list and records the category in queueSource.
				AppConfig.queueOnline = true;
				if (!AppConfig.queueSource.equals(category) || !AppConfig.songs.equals(songs))
				{
					AppConfig.songs.clear();
					AppConfig.songs.addAll(songs);
					AppConfig.queueSource = category;
					AppConfig.newQueue = true;
				}

				AppConfig.queuePosition = position;
				Intent i = new Intent(getActivity(), PlayerService.class);
				i.setAction("action.ACTION_PLAY");
				// Playback runs in PlayerService; the position is passed through
				// AppConfig.queuePosition, not the intent.
				getActivity().startService(i);
			}
		});

		// Reset on each view creation, so a recreated view starts again from page 1 with an empty
		// list.
		songs = new ArrayList<>();
		page = 1;
		noMoreSongs = false;
		isLoadingMore = false;
		emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);

		final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(llm);

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new EndlessScrollListener(llm)
		{
			@Override
			public void onLoadMore(int numPage, int totalItems)
			{
				// Ignored once the last page was empty or while a load is still running.
				if (!noMoreSongs && !isLoading)
				{
					isLoading = true;

					// a null entry stands for the loading footer
					songs.add(null);
					// This row needs an adapter, which exists only after the first page has
					// loaded.
					adapter.notifyItemInserted(songs.size() - 1);

					Handler handler = new Handler();
					// With a delay of 0 the load runs on a later main-thread pass, after the
					// scroll callback has returned.
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							isLoadingMore = true;
							loadSongs();
						}
					}, 0);
				}
			}
		});

		// Loads the first page; isLoadingMore is false here, so updateSongList will build the
		// adapter.
		loadSongs();

		serverClient.loadInterstitial();
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		// Removes items already in the menu, so only the search item remains.
		menu.clear();
		menuInflater.inflate(R.menu.menu_search, menu);
		MenuItem m =  menu.findItem(R.id.menu_search);
		SearchView mSearchView = (SearchView) m.getActionView();
		MenuItemCompat.setShowAsAction(m, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		mSearchView.setOnQueryTextListener(searchListener);
	}

	SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			// Only spaces are encoded, so "lagu anak" is stored as "lagu%20anak" and other
			// characters stay as typed.
			AppConfig.searchText = query.replace(" ", "%20");

			SongSearchFragment songSearchFragment = new SongSearchFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Hides the screen showing in the content container and adds search on top, so back
			// returns to it.
			ft.hide(getFragmentManager().findFragmentById(R.id.fragment));
			ft.add(R.id.fragment, songSearchFragment, getString(R.string.search));
			ft.addToBackStack(getString(R.string.search));
			ft.commit();

			// Returning false also lets SearchView run its own default handling of the submit.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Returning true marks typing as handled, so nothing happens until submit.
			return true;
		}
	};

	/**
	 * Sticky, so an event posted before registration still arrives, even before the first page
	 * has built the adapter; it is removed after use so it is not redelivered.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEquilizerChange(SongEntry song)
	{
		if (adapter != null)
			adapter.notifyDataSetChanged();
		EventBusProvider.getBus().removeStickyEvent(song);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered only while started; sticky delivery covers any SongEntry posted while the
		// fragment was stopped.
		EventBusProvider.getBus().register(this);
	}

	@Override
	public void onStop()
	{
		EventBusProvider.getBus().unregister(this);
		super.onStop();
	}

	/**
	 * Shows the list whenever songs is non-empty; otherwise it fills the empty view with the
	 * layout matching errorMessage and wires its retry button.
	 */
	public void updateEmptyState()
	{
		if (songs.size() > 0)
		{
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);

			// Cleared first so repeated calls don't stack several messages.
			emptyView.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View msgView = null;

			// Only these three messages have layouts, and each layout must contain tv_empty_msg
			// and btn_empty_try.
			if (errorMessage.equals(getString(R.string.no_song)))
			{
				msgView = inflater.inflate(R.layout.layout_err_nodata, null);
			}
			else if (errorMessage.equals(getString(R.string.no_internet)))
			{
				msgView = inflater.inflate(R.layout.layout_err_internet, null);
			}
			else if (errorMessage.equals(getString(R.string.err_server)))
			{
				msgView = inflater.inflate(R.layout.layout_err_server, null);
			}

			TextView msg = (TextView) msgView.findViewById(R.id.tv_empty_msg);
			msg.setText(errorMessage);
			View btn = msgView.findViewById(R.id.btn_empty_try);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Retry requests the current page again.
					loadSongs();
				}
			});
			emptyView.addView(msgView);
		}
	}
}
