/*
 * Hosts the online music screens: a navigation drawer picks a screen, and showFragment puts it in
 * the R.id.fragment container. The dashboard replaces whatever the container holds, while any
 * other screen hides the current one under a single back stack entry. onBackPressed works through
 * the drawer, then a dialog, then the expanded player panel, then the back stack, and finally
 * stops PlayerService and returns to MainSholawatAnak. onCreate sets up remote config and menu
 * items, then either loads offline data or checks the user with the server, and always opens the
 * dashboard. Static AppConfig flags are shared with other screens: userLoggedIn and loginEnabled
 * drive the drawer items, and mainScreenOpen is set while this screen exists.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ironsource.mediationsdk.IronSource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorlerel.laguanakmuslim.AdsActivity;
import com.dorlerel.laguanakmuslim.MainSholawatAnak;
import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.albums.AlbumsFragment;
import com.dorlerel.laguanakmuslim.albums.ArtistFragment;
import com.dorlerel.laguanakmuslim.albums.AlbumsFragment4;
import com.dorlerel.laguanakmuslim.albums.DashboardFragment;
import com.dorlerel.laguanakmuslim.albums.FavoriteSongsFragment;
import com.dorlerel.laguanakmuslim.albums.MyPlaylistFragment;
import com.dorlerel.laguanakmuslim.albums.SongByCategoryFragment;
import com.dorlerel.laguanakmuslim.albums.SongByCategoryFragment2;
import com.dorlerel.laguanakmuslim.callbacks.ResultCallback;
import com.dorlerel.laguanakmuslim.network.task.UserCheckTask;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

public class SholawatOnlineMain extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Assigned in onCreate before showDashboard runs; every showFragment call in this class passes
     * it.
     */
    FragmentManager fragmentManager;
    ServerHelper serverHelper;
    /**
     * Looked up from the drawer menu in onCreate and null until then, which updateMenuItems checks
     * for.
     */
    MenuItem loginMenuItem, profileMenuItem, suggestMenuItem;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Log tag for the remote config fetch result.
     */
    private String remoteConfigTag = "RemoteConfigFragment";
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views inflated by this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // IronSource.destroyBanner is called on bannerLayout on every back press, before the
        // drawer, dialog and panel checks, whenever adSdk is "iron".
        if (AdsActivity.adSdk.equals("iron")) {
           IronSource.destroyBanner(bannerLayout);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each back press handles one layer only: the first open or expanded element found is
        // closed and nothing further happens on that press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                // A non-empty back stack means a screen is stacked over the dashboard;
                // showFragment keeps at most one entry, so one pop returns to the dashboard.
                if (fragmentManager.getBackStackEntryCount() != 0) {
                    super.onBackPressed();

                    // The screen now shown is the last one added to the content container; for
                    // the dashboard it is the dashboard's current tab.
                    Fragment shown = fragmentManager.findFragmentById(R.id.fragment);
                    if (shown instanceof DashboardFragment) shown = fragmentManager.findFragmentById(R.id.fragment_dash);
                    String currentFragTag = shown.getTag();
                    // Only the home, categories and latest tags re-check nav_home; any other tag
                    // leaves the drawer selection unchanged.
                    if (currentFragTag.equals(getString(R.string.home)) ||
                            currentFragTag.equals(getString(R.string.categories)) ||
                            currentFragTag.equals(getString(R.string.latest)))
                        navigationView.setCheckedItem(R.id.nav_home);
                    // The title is set to the tag of the screen that super.onBackPressed() showed again.
                    getSupportActionBar().setTitle(currentFragTag);
                } else {
                    // An empty back stack means the dashboard is the root, so back leaves this
                    // screen entirely.
                    stopPlayerAndExit();
                }
            }

        }
    }

    private void stopPlayerAndExit() {
        // Sends ACTION_STOP to PlayerService so playback ends before MainSholawatAnak opens and
        // this activity finishes.
        Intent stopIntent = new Intent(this, PlayerService.class);
        stopIntent.setAction("action.ACTION_STOP");
        startService(stopIntent);

        startActivity(new Intent(this, MainSholawatAnak.class));
        finish();
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Activity entries start a new screen over this one; fragment entries go through
        // showFragment, whose tag also becomes the title.
        switch (id) {
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.nav_music_library:
                startActivity(new Intent(this, OfflineMusicActivity.class));
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.nav_login:
                // Both login and logout go through serverHelper; when this activity resumes,
                // updateMenuItems re-reads AppConfig.userLoggedIn for the item's label.
                serverHelper.clickLogin();
                break;
            case R.id.nav_home:
                showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_playlist:
                showFragment(new AlbumsFragment4(), getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_albums:
                showFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                showFragment(new ArtistFragment(), getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_suggest:
                startActivity(new Intent(this, SholawatSuggest.class));
                break;
            case R.id.nav_allsongs:
                showFragment(new SongByCategoryFragment2(), getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_favourite:
                showFragment(new FavoriteSongsFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_downloads:
                // When permission is missing, checkStoragePermission asks for it and returns
                // false, so the downloads screen is opened later from onRequestPermissionsResult
                // instead.
                if(checkStoragePermission())
                showFragment(new SongByCategoryFragment(), getString(R.string.downloads), fragmentManager);
                break;
        }

        // The drawer closes for every item, even ids not handled above, and returning true marks
        // the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean permissionGranted = false;
        switch (requestCode) {
            // Request code 1 is the one checkStoragePermission uses; only grantResults[0], the
            // WRITE_EXTERNAL_STORAGE answer by request order, decides the outcome, and an empty
            // array counts as denied.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
                if (!permissionGranted)
                    Toast.makeText(this, getResources().getString(R.string.cant_use_feature), Toast.LENGTH_SHORT).show();
                else showFragment(new SongByCategoryFragment(), getString(R.string.downloads), fragmentManager);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The online content layout is inflated into the base layout's content_frame, so
        // super.onCreate has to run first.
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.server_content_main, contentFrame);
        // Fetching starts right after the settings and defaults are set; the result is only
        // logged.
        initRemoteConfig();
        fetchRemoteConfig();
        Menu navMenu = navigationView.getMenu();
        loginMenuItem =  navMenu.findItem(R.id.nav_login);
        profileMenuItem =  navMenu.findItem(R.id.nav_profile);
        suggestMenuItem =  navMenu.findItem(R.id.nav_suggest);
        // Called here as well as in onResume so the drawer is correct on first display.
        updateMenuItems();
        AppConfig.mainScreenOpen = true;
        serverHelper = new ServerHelper(this);
        serverHelper.setStatusColor(getWindow());
        // Set before showDashboard and the navigation listener, both of which reach showFragment
        // with it.
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        // Without a network, stored playlists and songs are shown and the server user check is
        // skipped; with one, loadUserInfo syncs playlists only when the server accepts the user.
        if (!serverHelper.isNetworkAvailable()) {
            playlistStore.loadOffline();
            showOfflineViews();
            loadOfflineSongs();
        } else loadUserInfo();

        // Runs on both branches, so the dashboard is always the root screen at start.
        showDashboard();
    }


    @Override
    protected void onResume() {
        // Refreshes login, profile and suggest items when returning, for example from
        // LoginActivity or ProfileActivity, which may change AppConfig.userLoggedIn.
        updateMenuItems();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared so AppConfig.mainScreenOpen no longer reports this screen.
        AppConfig.mainScreenOpen = false;
        // Sends ACTION_STOP only when exoPlayer exists and is not set to play.
        if (PlayerService.exoPlayer != null && !PlayerService.exoPlayer.getPlayWhenReady()) {
            // Playback that is still set to play is left running after this screen closes.
            Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
            stopIntent.setAction("action.ACTION_STOP");
            startService(stopIntent);
        }
        super.onDestroy();
    }

    /**
     * userLoggedIn true shows the profile item and a logout entry, false hides profile and offers
     * login. With login disabled, login, profile and suggest are all hidden.
     */
    private void updateMenuItems() {
        // The items are null until onCreate finds them; this guard lets onCreate and onResume
        // share the method.
        if (loginMenuItem != null) {
            if (AppConfig.loginEnabled) {
                if (AppConfig.userLoggedIn) {
                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_drawer_logout));
                } else {
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_drawer_login));
                }
            } else {
                // Suggest is hidden only in the login-disabled branch; with login enabled it keeps
                // the visibility the menu gives it.
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // With a minimum interval of 3600 seconds, fetches within an hour of the last one are
        // served from cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from R.xml.defaults apply until a fetched config has been activated.
        remoteConfig.setDefaultsAsync(R.xml.defaults); // Default values
    }

    private void fetchRemoteConfig() {
        // The listener is tied to this activity, so it is removed when the activity stops;
        // getResult is true only when newly fetched values were activated.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(remoteConfigTag, "Config params updated: " + updated);
                }
            }
        });
    }
    private void showDashboard() {
        // The dashboard tag makes showFragment replace the container and clear the back stack, and
        // nav_home is then checked to match.
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    public Boolean checkStoragePermission() {
        // Below API 23 no request is made and false is returned as is; from 23 up, the answer
        // arrives in onRequestPermissionsResult with code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        } else return true;
    }

    public void loadUserInfo() {
        new UserCheckTask(this, new ResultCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onResult(String result, String code, String desc) {
                // Code -1 means the server refused the user, and the unauthorized error is shown
                // with the server's description; any other code syncs the playlist store, whatever
                // result holds.
                if (!code.equals("-1")) {
                    playlistStore.sync();
                } else
                    serverHelper.showErrorDialog(getString(R.string.error_unauth_access), desc);
            }
        }).execute();
    }
    /**
     * Every back stack entry is popped first, so at most one screen is stacked over the dashboard.
     * The pops are carried out before the new screen hides the one they leave showing.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager fm) {

        // popBackStack only queues a pop, so the count stays fixed during this loop and one pop is
        // queued per entry; with two entries, two pops are queued.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        // Runs the queued pops now, so findFragmentById below sees the screen they leave rather
        // than the one being removed.
        fm.executePendingTransactions();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The dashboard string decides the mode: Albums hides the dashboard and adds one back
        // entry, while Dashboard replaces whatever the container holds and adds no entry.
        if (!tag.equals(getString(R.string.dashboard))) {
            // keep the current fragment underneath and stack the new one on top
            transaction.hide(fm.findFragmentById(R.id.fragment));

            transaction.add(R.id.fragment, fragment, tag);
            transaction.addToBackStack(tag);
        } else transaction.replace(R.id.fragment, fragment, tag);

        transaction.commit();
        // The title is set at once, although commit runs the transaction later.
        getSupportActionBar().setTitle(tag);

        // Collapses an expanded player panel so the new screen is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

    }
}
