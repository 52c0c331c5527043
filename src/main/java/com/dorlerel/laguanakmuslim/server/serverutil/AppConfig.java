/*
 * Holds app-wide settings and session state as public static fields, so any class reads and writes
 * them directly, with no instance needed. The values last for the life of the process and start
 * from the initializers here. For example, SholawatSuggest reads userLoggedIn and loggedInUser.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.Context;

import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.CurrentUser;
import com.dorlerel.laguanakmuslim.model.Schedule;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class AppConfig implements Serializable {

    /**
     * Not initialized, so it stays null until some code assigns it.
     */
    public static String authToken;

    public static String apiUrl               = "http://media-host.example/app/api.php";

    public static CurrentUser currentUser;

    public static int queuePosition;

    public static String queueSource          = "";

    /**
     * A Boolean wrapper with no initializer is null, so unboxing it in a condition before it is
     * assigned throws NullPointerException.
     */
    public static Boolean fromNotification;

    public static Context appContext;

    /**
     * SholawatSuggest reads this flag to decide between sending a suggestion and showing the login
     * prompt.
     */
    public static Boolean userLoggedIn        = false;

    public static Boolean newQueue            = true;

    /**
     * Null until a login sets it. SholawatSuggest takes the user id from its getId().
     */
    public static Schedule loggedInUser;

    public static ArrayList<SongDetail> songs           = new ArrayList<>();
    public static ArrayList<SongDetail> downloadedSongs = new ArrayList<>();
    public static ArrayList<SongEntry> deviceAlbums     = new ArrayList<>();
    public static ArrayList<AlbumEntry> deviceArtists   = new ArrayList<>();

    public static Boolean bannerAdsEnabled    = false;
    public static Boolean interstitialAdsEnabled    = false;
    public static Boolean rewardAdsEnabled    = false;
    public static Boolean fromPush            = false;
    public static Boolean mainScreenOpen      = false;

    public static Boolean queueOnline         = true;
    public static Boolean offlineMode         = false;

    public static Boolean notificationsEnabled = true;
    public static Boolean vibrateEnabled       = true;

    public static Boolean downloadsEnabled     = false;

    public static Boolean rtlLayout            = false;

    /**
     * Kept as a string: 30 as text rather than a number.
     */
    public static String recentSongsLimit      = "30";

    /**
     * Page number and push ids are kept as strings, with "0" as the starting value.
     */
    public static String currentPage           = "0";
    public static String pushCategoryId        = "0";
    public static String pushCategoryName      = "";
    public static String pushArtistId          = "0";
    public static String pushArtistName        = "";
    public static String pushAlbumId           = "0";
    public static String pushAlbumName         = "";
    public static String searchText            = "";

    /**
     * Connect timeout 25000 ms, a 3000 ms delay between retries, and up to 2 retries.
     */
    public static int connectTimeoutMs         = 25000;
    public static int retryDelayMs             = 3000;
    public static int maxRetries               = 2;
    public static int nativeAdPosition         = 4;
    public static int nativeAdInterval         = 10;

    public static String adPublisherId = "YOUR_ADMOB_PUBLISHER_ID";

    public static String bannerAdUnitId       = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String nativeAdUnitId       = "YOUR_NATIVE_AD_UNIT_ID";
    public static String extraAdUnitId        = "YOUR_BANNER_AD_UNIT_ID";

    public static Boolean loginEnabled   = false;

}
