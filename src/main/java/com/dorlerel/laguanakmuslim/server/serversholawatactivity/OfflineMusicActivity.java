/*
 * Hosts a three-tab pager in which the adapter creates a fragment for each position and labels it
 * from the titles array. TabLayout.setupWithViewPager builds the tabs from getPageTitle, so tab
 * order follows the titles order.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.albums.AlbumsFragment2;
import com.dorlerel.laguanakmuslim.albums.ArtistsFragment;
import com.dorlerel.laguanakmuslim.albums.MyPlaylistFragment2;
import com.google.android.material.tabs.TabLayout;

/**
 * The music library: tabs for the device's albums and artists and the offline playlists. The
 * pager gives each tab its visibility hint, from which it loads.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_offline_music);
        setTitle(R.string.music_library);
        final String[] titles = {getString(R.string.albums), getString(R.string.artist), getString(R.string.myplaylist)};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With this behaviour, every fragment the adapter keeps is resumed, and only its
        // visibility hint changes as the user swipes between tabs.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 are albums and artists. Any other position gets the playlists;
                // with three titles that is only 2. Each fragment receives its position.
                switch (position) {
                    case 0:
                        return AlbumsFragment2.newInstance(position);
                    case 1:
                        return ArtistsFragment.newInstance(position);
                    default:
                        return MyPlaylistFragment2.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                // The count comes from titles, so a new title also needs a matching case in
                // getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
