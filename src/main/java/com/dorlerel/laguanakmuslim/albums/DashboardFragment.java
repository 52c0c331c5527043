/*
 * Hosts the bottom navigation of the online section and swaps the screen inside fragment_dash to
 * match the tapped tab, setting the action bar title each time. The four tabs map by index to the
 * home, recent, category and latest fragments, and the centre button starts OfflineMusicActivity.
 * showFragment replaces the content for every tag except the search tag, which adds the new
 * fragment over the hidden current one and records a back stack entry so back returns to it.
 */
package com.dorlerel.laguanakmuslim.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.OfflineMusicActivity;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;

public class DashboardFragment extends Fragment
{
	private FragmentManager fragmentManager;
	/**
	 * Static, so it holds whichever view was created last and is shared by all instances of this
	 * fragment.
	 */
	static SpaceNavigationView bottomNav;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
		setHasOptionsMenu(true);

		fragmentManager = getFragmentManager();

		// Inisiasi bottom navigation
		bottomNav = (SpaceNavigationView)rootView.findViewById(R.id.space);
		bottomNav.initWithSaveInstanceState(savedInstanceState);
		bottomNav.addSpaceItem(new SpaceItem(getString(R.string.home), R.drawable.ic_home));
		bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.drawable.ic_recent));
		bottomNav.addSpaceItem(new SpaceItem(getString(R.string.categories), R.drawable.ic_categories));
		bottomNav.addSpaceItem(new SpaceItem(getString(R.string.latest), R.drawable.ic_latest));
		// Home is shown before the listener is set, so the first screen appears without a tap.
		showFragment(new HomeFragment(), getString(R.string.home));
		bottomNav.setSpaceOnClickListener(new SpaceOnClickListener()
		{
			@Override
			public void onItemClick(int itemIndex, String itemName)
			{
				if (itemIndex == 0)
				{
					Fragment fragment = new HomeFragment();
					showFragment(fragment, getString(R.string.home));
				}
				else if (itemIndex == 1)
				{
					Fragment fragment = new RecentSholawatFragment();
					// The tab is labelled recent, but the title shown uses the recently_played
					// string.
					showFragment(fragment, getString(R.string.recently_played));
				}
				else if (itemIndex == 2)
				{
					Fragment fragment = new CategoryFragment();
					showFragment(fragment, getString(R.string.categories));
				}
				else if (itemIndex == 3)
				{
					Fragment fragment = new LatestSongsFragment();
					showFragment(fragment, getString(R.string.latest));
				}
			}

			@Override
			public void onCentreButtonClick()
			{
				Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
				startActivity(intent);
			}

			@Override
			public void onItemReselected(int itemIndex, String itemName)
			{

			}
		});

		return rootView;
	}

	public void showFragment(Fragment fragment, String fragmentTag)
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Only a fragment tagged with the search string keeps the screen under it; it is hidden,
		// not removed.
		if(fragmentTag.equals(getString(R.string.search)))
		{
			transaction.hide(fragmentManager.findFragmentById(R.id.fragment_dash));
			transaction.add(R.id.fragment_dash, fragment, fragmentTag);
			transaction.addToBackStack(fragmentTag);
		}
		else
		{
			// replace drops the current screen and adds no back stack entry, so back does not
			// return to the previous tab.
			transaction.replace(R.id.fragment_dash, fragment, fragmentTag);
		}
		transaction.commit();
		((SholawatOnlineMain) getActivity()).getSupportActionBar().setTitle(fragmentTag);
	}
}
