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

    public static String authToken;

    public static String apiUrl               = "http://media-host.example/app/api.php";

    public static CurrentUser currentUser;

    public static int activeDownloads;

    public static String deviceId             = "";

    public static Boolean loggedIn;

    public static Context appContext;

    public static Boolean demoMode            = false;

    public static Boolean cacheEnabled        = true;

    public static Schedule currentSettings;

    public static ArrayList<SongDetail> songs           = new ArrayList<>();
    public static ArrayList<SongDetail> downloadedSongs = new ArrayList<>();
    public static ArrayList<SongEntry> categories       = new ArrayList<>();
    public static ArrayList<AlbumEntry> albums          = new ArrayList<>();

    public static Boolean bannerAdsEnabled    = false;
    public static Boolean interstitialAdsEnabled    = false;
    public static Boolean rewardAdsEnabled    = false;
    public static Boolean nativeAdsEnabled    = false;
    public static Boolean appOpenAdsEnabled   = false;

    public static Boolean autoDownload        = true;
    public static Boolean offlineMode         = false;

    public static Boolean notificationsEnabled = true;
    public static Boolean vibrateEnabled       = true;

    public static Boolean darkTheme            = false;

    public static Boolean rtlLayout            = false;

    public static String updateIntervalDays    = "30";

    public static String currentPage           = "0";
    public static String lastSongId            = "0";
    public static String searchQuery           = "";
    public static String playCount             = "0";
    public static String filterTag             = "";
    public static String sortOrder             = "0";
    public static String lastError             = "";
    public static String lastMessage           = "";

    public static int connectTimeoutMs         = 25000;
    public static int retryDelayMs             = 3000;
    public static int maxRetries               = 2;
    public static int downloadThreads          = 4;
    public static int pageSize                 = 10;

    public static String adPublisherId = "YOUR_ADMOB_PUBLISHER_ID";

    public static String bannerAdUnitId       = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String nativeAdUnitId       = "YOUR_NATIVE_AD_UNIT_ID";
    public static String extraAdUnitId        = "YOUR_BANNER_AD_UNIT_ID";

    public static Boolean loggingEnabled = false;

}
