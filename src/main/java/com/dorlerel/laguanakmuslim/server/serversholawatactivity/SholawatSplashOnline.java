/*
 * Splash screen that decides where the app starts. On first run, verifyServer checks the user with
 * the server and on success syncs playlists and opens the login screen or the main screen;
 * failures show a dialog whose buttons retry or exit. Later runs read push extras into AppConfig
 * and go to navigateToHome, either after a 50 ms delay or through autoLogin when auto-login is
 * saved and a network is present. Static AppConfig fields carry the push target and login state to
 * the next screen.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.InfoCallback;
import com.dorlerel.laguanakmuslim.callbacks.ResultCallback;
import com.dorlerel.laguanakmuslim.model.Schedule;
import com.dorlerel.laguanakmuslim.network.task.LoginTask;
import com.dorlerel.laguanakmuslim.network.task.UserCheckTask;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.dorlerel.laguanakmuslim.server.serverutil.PrefsHelper;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

public class SholawatSplashOnline extends AppCompatActivity {

    /**
     * All three are created in onCreate before verifyServer or autoLogin can read them.
     */
    PlaylistStore playlistStore;
    PrefsHelper prefs;
    ServerHelper serverHelper;

    /**
     * Hides the status bar on the splash screen.
     */
    void hideSystemUi() {

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

    }
    public void verifyServer() {
        // Without a network no task starts, and the no-internet dialog, which offers Try again, is
        // shown.
        if (serverHelper.isNetworkAvailable())
            new UserCheckTask(this, new ResultCallback() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onResult(String result, String code, String desc) {
                    // Result 1 means the check reached the server; within it, code -1 means the
                    // user was refused and gets an Exit-only dialog, while any other result gives
                    // the retryable server error.
                    if (result.equals("1"))
                        if (!code.equals("-1")) {
                            playlistStore.sync();
                            navigateAfterLogin();
                        } else
                            showErrorDialog(getString(R.string.error_unauth_access), desc);
                    else
                        showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
                }
            }).execute();
        else showErrorDialog(getString(R.string.no_internet), getString(R.string.error_connect_net_tryagain));
    }

    private void navigateAfterLogin() {

            Intent i;
        // getIsFirstTime is read before setIsFirstTime(false) below, so the login screen is chosen
        // only on the first successful check and only when login is enabled.
        if (AppConfig.loginEnabled && prefs.getIsFirstTime()) {
                i = new Intent(this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("from", "");
        } else {
                i = new Intent(this, SholawatOnlineMain.class);
        }
        // Clearing the flag sends later launches down the push and auto-login path in onCreate.
        prefs.setIsFirstTime(false);
        startActivity(i);
        finish();
    }
    private void navigateToHome() {
            Intent i;

        // Push targets are tried in the order category, artist, album, and an id of "0" means no
        // target; for example, category "0" with artist "12" opens the artist list.
        if (AppConfig.fromPush
                && !AppConfig.pushCategoryId.equals("0")) {
                i = new Intent(this, SholawatByKategori.class);
                i.putExtra("isPush", true);
                i.putExtra("type", getString(R.string.categories));
                i.putExtra("id", AppConfig.pushCategoryId);
                i.putExtra("name", AppConfig.pushCategoryName);
            } else if (AppConfig.fromPush
                && !AppConfig.pushArtistId.equals("0")) {
                i = new Intent(this, SholawatByKategori.class);
                i.putExtra("isPush", true);
                i.putExtra("type", getString(R.string.artist));
                i.putExtra("id", AppConfig.pushArtistId);
                i.putExtra("name", AppConfig.pushArtistName);
            }
                else if (AppConfig.fromPush
                && !AppConfig.pushAlbumId.equals("0")) {
                i = new Intent(this, SholawatByKategori.class);
                i.putExtra("isPush", true);
                i.putExtra("type", getString(R.string.albums));
                i.putExtra("id", AppConfig.pushAlbumId);
                i.putExtra("name", AppConfig.pushAlbumName);
            } else i = new Intent(this, SholawatOnlineMain.class);

            // FLAG_ACTIVITY_CLEAR_TOP applies to every route, and finish removes the splash from
            // the back stack.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
    }

    private void showErrorDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);

        builder.setTitle(title);
        builder.setMessage(content);
        builder.setCancelable(false);
        // Buttons are chosen by comparing the title text, so only the no-internet and server-error
        // titles get Try again, which reruns verifyServer; since the dialog can't be cancelled,
        // Exit is the only other way out.
        if (title.equals(getString(R.string.no_internet)) || title.equals(getString(R.string.server_error)))
            builder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    verifyServer();
                }
            });

        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * When login returns result "1" and code "1", the user is stored in loggedInUser and
     * userLoggedIn is set to true, which the main menu reads. Every other outcome still opens home.
     */
    private void autoLogin() {
        if (serverHelper.isNetworkAvailable())
            new LoginTask(new InfoCallback() {
                @Override
                public void onFinished() {

                }
                @Override
                public void onResult(String result, String code, String desc, String userId, String userName) {

                    if (result.equals("1")) {

                        if (code.equals("1")) {

                            // The email comes from prefs because the login callback supplies only
                            // the user id and name.
                            AppConfig.loggedInUser = new Schedule(userId, userName, prefs.getEmail(), "");
                            AppConfig.userLoggedIn = true;
                            navigateToHome();
                        } else {
                            navigateToHome();
                        }
                    } else
                        navigateToHome();

                }
            }, serverHelper.getAPIRequest("user_login",
                            0, "", "", "", "", "",
                            "", "", "",
                            "", prefs.getEmail(), prefs.getPassword(), "", "", "",
                            "", null))
                    .execute();
        else
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_splash);
        hideSystemUi();
        serverHelper = new ServerHelper(this);
        prefs = new PrefsHelper(this);
        // Read first so the download setting is in AppConfig whichever route follows.
        AppConfig.downloadsEnabled = prefs.getIsDownloads();
        playlistStore = new PlaylistStore(this);
        if (prefs.getIsFirstTime()) {
            verifyServer();
        } else {
                try {
                    // getExtras returns null when the launch intent has no extras; the resulting
                    // NullPointerException is caught and the flag defaults to false.
                    AppConfig.fromPush = getIntent().getExtras().getBoolean("ispushnoti", false);
                } catch (Exception e) {
                    AppConfig.fromPush = false;
                }
                try {
                    AppConfig.fromNotification = getIntent().getExtras().getBoolean("isnoti", false);
                } catch (Exception e) {
                    AppConfig.fromNotification = false;
                }
                // Without saved auto-login, home opens after a 50 ms post to the main thread; with
                // it, autoLogin runs only when a network is present, and otherwise home opens at
                // once without setting userLoggedIn.
                if (!prefs.getIsAutoLogin())
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToHome();
                        }
                    }, 50);

                else if (serverHelper.isNetworkAvailable())
                    autoLogin();
                else
                    navigateToHome();

        }
    }

}
