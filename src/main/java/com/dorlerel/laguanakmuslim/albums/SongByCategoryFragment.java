/*
 * Lists the songs that are already downloaded, found by matching files in the app's temp folder on
 * external storage against the stored downloaded songs, and plays a chosen one offline.
 * onCreateView sets up the views and starts LoadDownloadsTask, which clears songs, fills it
 * through scanDownloadedFiles on a background thread, then builds the adapter through initAdapter,
 * which also shows or hides the empty layout. A tap copies the list into the shared AppConfig
 * queue when needed, stores the position and goes through the interstitial, whose PlayCallback
 * sends ACTION_PLAY to PlayerService. Search text filters the adapter, and sticky SongEntry
 * events, received between onStart and onStop, refresh the rows.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.adapter.OfflineSongAdapter;
import com.dorlerel.laguanakmuslim.callbacks.ItemClickCallback;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.PlayerService;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCategoryFragment extends Fragment
{
	private CircularProgressBar progressBar;
	private RecyclerView recyclerView;
	private FrameLayout emptyView;
	private OfflineSongAdapter adapter;
	private SearchView searchView;
	private ArrayList<SongDetail> songs;
	private ServerHelper serverHelper;
	/**
	 * Set to the no-song message in onCreateView; it is the only message the empty layout shows
	 * here.
	 */
	private String emptyMessage = "";
	private PlaylistStore songStore;
	/**
	 * Written to AppConfig.queueSource, so a later tap can tell whether the shared queue came from
	 * this list.
	 */
	private String sourceKey = "download";

	private FirebaseRemoteConfig remoteConfig;

	private String logTag = "RemoteConfigFragment";

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();

		inflater.inflate(R.menu.menu_search, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(queryListener);
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextChange(String newText)
		{
			if (adapter != null)
			{
				// Text is ignored while the search view is collapsed to its icon, so the full list
				// stays in place.
				if(!searchView.isIconified())
				{
					adapter.getFilter().filter(newText);
					adapter.notifyDataSetChanged();
				}
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String text)
		{
			// Submit is left to the SearchView; filtering already happens on each change of the
			// text.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.server_act_song_by_cat, container, false);

		setupRemoteConfig();
		fetchRemoteConfig();

		// The store is read later on the background thread of LoadDownloadsTask.
		songStore = new PlaylistStore(getActivity());

        serverHelper = new ServerHelper(getActivity(), new PlayCallback()
		{
			@Override
			public void onPlay(int position, String type)
			{
				Intent intent = new Intent(getActivity(), PlayerService.class);
				intent.setAction("action.ACTION_PLAY");
				getActivity().startService(intent);
			}
		});

		emptyMessage = getString(R.string.no_song);
		songs = new ArrayList<>();
		progressBar = (CircularProgressBar)rootView.findViewById(R.id.pb_song_by_cat);
		emptyView = (FrameLayout)rootView.findViewById(R.id.fl_empty);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_song_by_cat);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);

		// Scan downloaded files
		new LoadDownloadsTask().execute();

		setHasOptionsMenu(true);
		serverHelper.loadInterstitial();

		return rootView;
	}

	// Fetch remote config
	private void fetchRemoteConfig()
	{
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

		fetchTask.addOnCompleteListener(getActivity(), completeListener);
	}

	// Scan downloaded files and add the stored songs they match to songs (this list, the offline queue)
	public static void scanDownloadedFiles(Context context, ArrayList<SongDetail> dbSongs, ArrayList<SongDetail> songs)
	{
		try
		{
			// The folder is external storage, then a folder named after the app_name string, then
			// temp.
			File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.app_name) + File.separator + "temp");
			File[] files = downloadDir.listFiles();
			// listFiles returns null when the folder is missing or not a directory, and then no
			// songs are added.
			if(files != null)
			{
				for (File file : files)
				{
					for (int j = 0; j < dbSongs.size(); j++)
					{
						// Each file is matched to the first stored song whose rank appears in its
						// name; break stops one file from being added twice. The path of the file
						// is stored through setUrl.
						if (file.getName().contains(dbSongs.get(j).getRank()))
						{
							SongDetail songDetail = dbSongs.get(j);
							songDetail.setUrl(file.getAbsolutePath());
							songs.add(songDetail);
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends the scan; songs already added stay in the list.
			e.printStackTrace();
		}
	}

	private void initAdapter()
	{
		adapter = new OfflineSongAdapter(getActivity(), songs, new ItemClickCallback()
		{
			@Override
			public void onFinished()
			{

			}

			@Override
			public void onItemClick(int position)
			{
				// Marks the shared queue as offline before it is filled from this list.
				AppConfig.queueOnline = false;
				// The shared queue is replaced only when it does not already hold this downloads
				// list, so picking another download reuses the queue already there.
				if (!AppConfig.queueSource.equals(sourceKey) || !AppConfig.songs.equals(songs))
				{
					AppConfig.songs.clear();
					AppConfig.songs.addAll(songs);
					AppConfig.queueSource = sourceKey;
					AppConfig.newQueue = true;
				}
				// The chosen index is stored in AppConfig.queuePosition before the ad runs.
				// Playback then starts through the PlayCallback, which sends ACTION_PLAY to
				// PlayerService.
				AppConfig.queuePosition = position;
				serverHelper.showInterstitial(position, "");
			}
		}, "downloads");
		recyclerView.setAdapter(adapter);
		updateEmptyState();
	}

	/**
	 * Being sticky, an event posted before register is still delivered once the fragment
	 * registers; removing it afterwards stops it from arriving again at the next onStart.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEquilizerChange(SongEntry event)
	{
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		EventBusProvider.getBus().removeStickyEvent(event);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered in onStart and unregistered in onStop, so events only reach a started
		// fragment.
		EventBusProvider.getBus().register(this);
	}

	@Override
	public void onStop()
	{
		EventBusProvider.getBus().unregister(this);
		super.onStop();
	}

	private void setupRemoteConfig() {
		// Initialize Firebase Remote Config
		remoteConfig = FirebaseRemoteConfig.getInstance();

		// Set Remote Config settings
		FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
		configSettingsBuilder.setMinimumFetchIntervalInSeconds(3600);
		FirebaseRemoteConfigSettings configSettings = configSettingsBuilder.build();
		remoteConfig.setConfigSettingsAsync(configSettings);

		// Apply the default config settings
		remoteConfig.setDefaultsAsync(R.xml.defaults);
	}

	public void updateEmptyState()
	{
		if(songs.size() > 0)
		{
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View errorLayout = inflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) errorLayout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
			// Retry is hidden because the files are only scanned again when the view is created.
			errorLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

			emptyView.addView(errorLayout);
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
	 * scan does not block the UI.
	 */
	class LoadDownloadsTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			// The list is cleared first so a second scan does not add each song twice.
			songs.clear();
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args)
		{
			// songs is filled here off the main thread, and the adapter is only built from it
			// afterwards in onPostExecute.
			scanDownloadedFiles(getActivity(), songStore.getDownloadedSongs(), songs);
			return null;
		}

		@Override
		protected void onPostExecute(String s)
		{
			// If the fragment is detached by the time the scan ends, no adapter is built and the
			// views are left alone.
			if (getActivity() != null)
			{
				initAdapter();
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
