/*
 * Gathers the helpers the online screens share, each working on the context it was built with. The
 * play path runs loadInterstitial to preload an interstitial, then showInterstitial to show it and
 * call the PlayCallback given at construction. The one-argument constructor leaves that callback
 * null. getAPIRequest builds the multipart body for server calls, and downloadSong uses it before
 * it streams a song into EncryptedSongStore on a background task. The rest cover banners, dialogs,
 * login, sharing, PlaylistStore playlists and small layout and formatting helpers.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.PlayCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.LoginActivity;
import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers shared by the online screens: the network check and the song server request builder.
 */
public class ServerHelper {

    /**
     * showInterstitial and all three banner helpers cast this to Activity, so they need an
     * Activity context.
     */
    private Context context;
    /**
     * Null when built with the one-argument constructor; only showInterstitial reads it.
     */
    private PlayCallback playCallback;
    /**
     * Holds a loaded ad until it is shown, and is set back to null after each show so one ad plays
     * once.
     */
    private InterstitialAd interstitialAd;

    public ServerHelper(Context context) {
        this.context = context;
    }

    public ServerHelper(Context context, PlayCallback playCallback) {
        this.context = context;
        this.playCallback = playCallback;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The signed request: the signer's salt and sign, the method and every argument as one base64
     * JSON form field "data"; a file goes as the form part "file".
     */
    public RequestBody getAPIRequest(String method, int page, String arg3, String id, String searchText,
                                     String searchType, String rate, String arg8, String arg9, String arg10,
                                     String arg11, String email, String password, String title, String arg15,
                                     String userId, String description, File file) {
        // Starts from the signer's @Expose fields only, so its other fields stay out of the JSON.
        JsonObject json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(new RequestSigner()).getAsJsonObject();
        json.addProperty("method_name", method);
        json.addProperty("page", String.valueOf(page));
        // keys and values are parallel arrays, so keys[i] names values[i] and both must change
        // together; a null argument becomes a JSON null.
        String[] keys = {"arg3", "id", "search_text", "type", "rate", "arg8", "arg9", "arg10", "arg11",
                "email", "password", "title", "arg15", "user_id", "description"};
        String[] values = {arg3, id, searchText, searchType, rate, arg8, arg9, arg10, arg11,
                email, password, title, arg15, userId, description};
        for (int i = 0; i < keys.length; i++) {
            json.addProperty(keys[i], values[i]);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", RequestSigner.base64Encode(json.toString()));
        if (file != null) {
            // The file part carries a generic binary type and the file's own name.
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return builder.build();
    }

    /**
     * Preloads an AdMob interstitial for the next showInterstitial.
     */
    public void loadInterstitial() {
        // The ad arrives asynchronously, and interstitialAd stays null until onAdLoaded runs or
        // when the load fails; meanwhile taps play without an ad.
        InterstitialAd.load(context, AppConfig.interstitialAdUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * Shows the preloaded interstitial, then plays: PlayCallback.onPlay(position, type) runs when
     * the ad is closed, or at once when none is loaded.
     */
    public void showInterstitial(final int position, final String type) {
        // With no ad ready, playback starts at once.
        if (interstitialAd == null) {
            playCallback.onPlay(position, type);
            return;
        }
        // A dismissal and a failed show are handled alike: the ad is dropped and playback starts.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before playing, so later taps play straight away until loadInterstitial
                // runs again.
                interstitialAd = null;
                playCallback.onPlay(position, type);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialAd = null;
                playCallback.onPlay(position, type);
            }
        });
        interstitialAd.show((Activity) context);
    }

    public void showAdmobBanner(LinearLayout layout) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        AdView adView = new AdView(context);
        adView.setAdUnitId(AppConfig.bannerAdUnitId);
        // The adaptive width is in dp: for example, 1080 px at density 3.0 gives 360 dp.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,
                (int) (metrics.widthPixels / metrics.density)));
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showIronSourceBanner(LinearLayout layout) {
        // A smart-sized banner, attached before it loads so it appears in place once filled.
        IronSourceBannerLayout banner = IronSource.createBanner((Activity) context, ISBannerSize.SMART);
        layout.addView(banner);
        IronSource.loadBanner(banner);
    }

    public void showKidozBanner(LinearLayout layout) {
        KidozBannerView banner = KidozSDK.getKidozBanner((Activity) context);
        layout.addView(banner);
        // Attached first, then loaded.
        banner.load();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The width in px of one of columns equal columns across the screen, with gridPadding dp
     * around each.
     */
    public int getColumnWidth(int columns, int gridPadding) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 3 columns, 8 dp padding, 1080 px at density 3 gives (1080 − 4·8·3) / 3 = 984 /
        // 3 = 328 px; the padding count is columns + 1 because it sits between and around the
        // columns.
        return (int) ((metrics.widthPixels - (columns + 1) * gridPadding * metrics.density) / columns);
    }

    /**
     * A gradient from startColor at the bottom to endColor at the top.
     */
    public GradientDrawable getGradientDrawable(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
    }

    /**
     * Downloads and decodes an image; null when that fails. Not for the main thread.
     */
    public Bitmap getBitmapFromUrl(String url) {
        // try-with-resources closes the stream; any failure, including a network call made on the
        // main thread, returns null.
        try (InputStream input = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts in short form: 950, 1.5K, 2.3M.
     */
    public String formatNumber(double number) {
        // "#.#" keeps at most one decimal and drops a trailing zero: 2000 gives "2K", 1540 gives
        // "1.5K", 950 stays "950".
        DecimalFormat format = new DecimalFormat("#.#");
        if (number >= 1000000) return format.format(number / 1000000) + "M";
        if (number >= 1000) return format.format(number / 1000) + "K";
        return format.format(number);
    }

    /**
     * The drawer's login entry: a logged-in user is logged out (the stored login forgotten, so
     * auto-login stops); either way the login screen opens.
     */
    public void clickLogin() {
        // Only the email and password are blanked; the auto_login flag itself is left as it is.
        if (AppConfig.userLoggedIn) {
            AppConfig.userLoggedIn = false;
            AppConfig.loggedInUser = null;
            new PrefsHelper(context).setLogin("", "");
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // LoginActivity is started with the "from" extra set to "app".
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    public void showLoginRequired() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.login)
                .setMessage(R.string.login_required)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reuses clickLogin, so a logged-in user would be logged out first.
                        clickLogin();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setStatusColor(Window window) {
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimary));
    }

    public void applyWindowFlags(Window window) {
        // The window needs this flag before the status-bar colour set next can take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setStatusColor(window);
    }

    public void applyNavigationBar(Window window) {
        window.setNavigationBarColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /** A picked image, copied to the cache so it can be sent as a file; "" when it can't be read. */
    public String getFilePath(Uri uri) {
        // Every pick overwrites the same cache file, so a returned path is valid only until the
        // next pick.
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                output.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** A rounded button face in the given colour. */
    public GradientDrawable createButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // 8 dp turned into px by density, for example 24 px at density 3.
        drawable.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * Shares the song's title and the app's link; an online song also gives its address.
     */
    public void shareSong(SongDetail song, boolean online) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // An offline song gives its title and the app_url string; an online one puts its url
        // between them.
        intent.putExtra(Intent.EXTRA_TEXT, song.getTitle() + (online ? "\n" + song.getUrl() : "")
                + "\n" + context.getString(R.string.app_url));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_share)));
    }

    /**
     * True when the YouTube app is there to take a song search.
     */
    public boolean isYoutubeEnabled() {
        // Binds a search intent to the YouTube package and checks whether any activity resolves
        // it.
        return new Intent(Intent.ACTION_SEARCH).setPackage("com.google.android.youtube")
                .resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Lets the user pick one of the part's playlists, or name a new one, and adds the song to it.
     */
    public void addToPlaylist(final SongDetail song, final boolean online) {
        final PlaylistStore store = new PlaylistStore(context);
        // Each name maps to the playlist at the same index, and one extra entry at the end stands
        // for a new playlist; with two playlists, which = 2 means "add playlist".
        final ArrayList<PlaylistSongs> playlists = store.loadPlaylists(online);
        String[] names = new String[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++) {
            names[i] = playlists.get(i).getName();
        }
        names[playlists.size()] = context.getString(R.string.add_playlist);
        new AlertDialog.Builder(context)
                .setTitle(R.string.menu_add_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < playlists.size()) {
                            store.addSongToPlaylist(playlists.get(which).getId(), song);
                            Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final EditText name = new EditText(context);
                        name.setHint(R.string.playlist_name);
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.add_playlist)
                                .setView(name)
                                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A blank or whitespace-only name adds nothing; the
                                        // untrimmed text is what gets stored.
                                        if (!name.getText().toString().trim().isEmpty()) {
                                            // The new playlist is the last of the returned list
                                            ArrayList<PlaylistSongs> all = store.addPlaylist(name.getText().toString(), online);
                                            store.addSongToPlaylist(all.get(all.size() - 1).getId(), song);
                                            Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }

    /**
     * The cover MediaStore keeps for a device album.
     */
    public Uri getAlbumArtUri(int albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Counts the download on the server, then fetches the song and hands the stream to
     * EncryptedSongStore, which writes it encrypted into <external storage>/<app_name>/temp/,
     * keeps the cover and records the song. The file is named after the song's id.
     */
    public void downloadSong(final SongDetail song) {
        // mkdirs creates the app-name folder and temp inside it when missing and does nothing when
        // they exist.
        final File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + context.getString(R.string.app_name) + File.separator + "temp");
        dir.mkdirs();
        final EncryptedSongStore store = EncryptedSongStore.getInstance();
        // One shared instance is set up again with this context and the "mp3download" name on
        // every download.
        store.init(context, "mp3download");
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs on the task's background thread before the fetch; its return value is not
                // used, and page is sent as 0.
                HttpHelper.post(AppConfig.apiUrl, getAPIRequest("song_download", 0, "", song.getId(), "", "", "", "",
                        "", "", "", "", "", "", "", "", "", null));
                try {
                    // The song is fetched from its url; an IOException here or while storing only
                    // prints its trace.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(song.getUrl()).build()).execute();
                    // Example: song id 42 gives the file name "song_42_" inside temp; the store
                    // reads the body's source.
                    store.downloadSong(new File(dir, "song_" + song.getId() + "_").getAbsolutePath(), response.body().source(), song);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
