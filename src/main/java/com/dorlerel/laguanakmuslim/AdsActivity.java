/*
 * Activity that picks an ad network per slot from Firebase Remote Config values and loads banners
 * and interstitials from AdMob, ironSource or Kidoz. onCreate sets up Remote Config, starts a
 * fetch, and caches three config values in static fields plus the click interval. loadBanner,
 * loadInterstitial and showInterstitial are public and read their config key again at each call.
 * Banners go into the view with id ads. Each interstitial network keeps its own loaded state:
 * AdMob in interstitialAd, Kidoz in kidozInterstitial, and ironSource inside its SDK. Loading and
 * showing read different keys, so the network that loads and the one that shows can differ.
 */
package com.dorlerel.laguanakmuslim;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

public class AdsActivity extends Activity {

    /**
     * Ad unit ids read by loadAdmobBanner and loadAdmobInterstitial; they are public and static,
     * so they can be assigned before those loads run.
     */
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";

    /**
     * Holds the loaded AdMob interstitial. It is null while none is ready, after a load failure,
     * after a failed show, and between a dismissal and the end of the next load.
     */
    public InterstitialAd interstitialAd;
    public AdView bannerView;

    private KidozBannerView kidozBanner;
    private KidozInterstitial kidozInterstitial;

    /**
     * Static, so it is shared by every instance of this class; setupRemoteConfig assigns it, and
     * every method that reads config needs that to have run first.
     */
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Public and static, so they hold the values read by the most recent onCreate of any instance.
     */
    public static String adSdk;
    public static String serverStat;

    IronSourceBannerLayout ironBanner;

    /**
     * clickInterval comes from key klik_main in onCreate. clickCount counts showInterstitial calls
     * for this instance and is not reset in this class, so only its remainder matters.
     */
    int clickInterval;
    int clickCount = 0;

    /**
     * Creates a SMART-size ironSource banner, puts it first in the ads layout at full width, and
     * requests it; the listener makes it visible once it has loaded.
     */
    private void loadIronBanner() {
        final RelativeLayout adsLayout = findViewById(R.id.ads);

        ironBanner = IronSource.createBanner(AdsActivity.this, ISBannerSize.SMART);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adsLayout.addView(ironBanner, 0, params);

        ironBanner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                ironBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                // A failed load clears every child of the ads layout, not only this banner.
                // runOnUiThread makes the removal happen on the main thread, which view changes
                // need, whatever thread the callback came on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsLayout.removeAllViews();
                    }
                });
            }

            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            @Override
            public void onBannerAdLeftApplication() {

            }

        });

        // The listener is attached before the load starts, so the loaded and failed events can
        // reach it.
        IronSource.loadBanner(ironBanner);
    }

    /**
     * Adds a Kidoz banner, centred horizontally, to the ads layout.
     */
    private void loadKidozBanner(){
        RelativeLayout adsLayout = findViewById(R.id.ads);
        kidozBanner = KidozSDK.getKidozBanner(AdsActivity.this);
        // optional kidOz banner events listener
        kidozBanner.setKidozBannerListener(new KidozBannerListener() {
            @Override
            public void onBannerViewAdded() {
                Log.d("sample", "onBannerViewAdded()");
            }

            @Override
            public void onBannerNoOffers() {
                Log.d("sample", "onBannerNoOffers()");
            }

            @Override
            public void onBannerError(String error) {
                Log.d("sample", "onBannerError(" + error + ")");
            }

            @Override
            public void onBannerReady() {
                Log.d("sample", "onBannerReady()");
                kidozBanner.show();
            }

            @Override
            public void onBannerClose() {
                Log.d("sample", "onBannerClose()");
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adsLayout.addView(kidozBanner, params);
        // preloads the banner; it is shown once onBannerReady() fires
        kidozBanner.load();
    }

    /**
     * Gives an anchored adaptive size for the full screen width in dp, which is widthPixels
     * divided by density and truncated. For example, 1080 px at density 2.75 gives 392.7, so the
     * width is 392 dp.
     */
    private AdSize adaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadAdmobBanner(){
        RelativeLayout adsLayout = findViewById(R.id.ads);

        // A new AdView is made on each call and inserted at index 0, so a second call adds another
        // banner in front of the first.
        bannerView = new AdView(this);
        bannerView.setAdUnitId(bannerAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size and the unit id have to be set on the AdView before loadAd runs.
        AdSize adSize = adaptiveBannerSize();
        bannerView.setAdSize(adSize);
        adsLayout.addView(bannerView,0);
        bannerView.loadAd(adRequest);
    }
    
  //firebase remote config
    public void fetchRemoteConfig(){
        final String TAG = "RemoteConfigFragment";

        // fetchAndActivate is asynchronous, so values read right after this call, as onCreate
        // does, are the ones active before the fetch. updated is true only when fetched values
        // were activated. The listener is scoped to this activity and is dropped when the activity
        // stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                }
            }
        });
    }

    public void setupRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetches are throttled to one per 3600 seconds (one hour); inside that window
        // fetchAndActivate keeps the cached values.
        configSettings.setMinimumFetchIntervalInSeconds(3600);

        remoteConfig.setConfigSettingsAsync(configSettings.build());
        // The defaults in res/xml/defaults answer getString until fetched values are activated;
        // both setters are asynchronous.
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }
    
    //Interstitial handle
    public void showInterstitial(){
        // The network used for showing is read again from key inter_klik_21 on each call. An
        // unmatched value shows nothing but still counts the click.
        String interType = remoteConfig.getString("inter_klik_21");
        clickCount++;
        // An ad shows only on every clickInterval-th call: with clickInterval 3, calls 3, 6 and 9
        // show one. clickInterval must not be 0, or the remainder throws ArithmeticException.
        if (clickCount % clickInterval == 0){
            if (interType.equals("admob")){
                // Nothing shows when no AdMob ad is loaded. The next AdMob load starts only after
                // a shown ad is dismissed.
                if (interstitialAd != null) {
                    interstitialAd.show(AdsActivity.this);
                }
            }else if (interType.equals("iron")){
                // The listener is registered after the show call, and again on each show. It
                // requests the next interstitial once one has been shown or closed.
                IronSource.showInterstitial();
                IronSource.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onInterstitialAdShowSucceeded() {
                        IronSource.loadInterstitial();
                    }

                    @Override
                    public void onInterstitialAdClosed() {
                        IronSource.loadInterstitial();
                    }

                    @Override
                    public void onInterstitialAdLoadFailed(IronSourceError error) {

                    }

                    @Override
                    public void onInterstitialAdClicked() {

                    }

                    @Override
                    public void onInterstitialAdShowFailed(IronSourceError error) {

                    }

                    @Override
                    public void onInterstitialAdReady() {

                    }

                    @Override
                    public void onInterstitialAdOpened() {

                    }
                });
            }else if (interType.equals("kidoz")){
                // kidozInterstitial exists only after loadInterstitial has run with load_inter_21
                // set to kidoz. If the ad has not loaded yet, this click starts a load instead of
                // showing, so the ad appears on a later counted click.
                if (!kidozInterstitial.isLoaded()) {
                    kidozInterstitial.loadAd();
                } else {
                    kidozInterstitial.show();
                }

                kidozInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onOpened() {
                    }

                    @Override
                    public void onClosed() {
                    }

                    @Override
                    public void onNoOffers() {
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
            }
        }
    }

    public void loadInterstitial(){
        // The network used for loading is chosen from key load_inter_21; any other value loads
        // nothing.
        String interStatus = remoteConfig.getString("load_inter_21");
            if (interStatus.equals("admob")){
                loadAdmobInterstitial();
            }else if (interStatus.equals("iron")){
                IronSource.loadInterstitial();
            }else if (interStatus.equals("kidoz")){
                // Each call makes a new KidozInterstitial that replaces the previous one.
                kidozInterstitial = new KidozInterstitial(this, KidozInterstitial.AD_TYPE.INTERSTITIAL);
                kidozInterstitial.loadAd();
            }
    }

    public void loadAdmobInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The ad is stored for showInterstitial. A dismissed ad is replaced by
                        // loading the next one right away. A failed show or a failed load leaves
                        // interstitialAd null and starts no new load.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                loadAdmobInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    public void loadBanner(){
        // The banner network is chosen from key banner_ad_21; any other value adds no banner. A
        // layout holding the view with id ads must already be set as content, because each loader
        // looks that view up by id.
        String bannerType = remoteConfig.getString("banner_ad_21");
        if (bannerType.equals("admob")){
            loadAdmobBanner();
        }else if (bannerType.equals("iron")){
            loadIronBanner();
        }else if (bannerType.equals("kidoz")){
            loadKidozBanner();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupRemoteConfig must run before fetchRemoteConfig and the getString calls, because it
        // assigns the static remoteConfig.
        setupRemoteConfig();
        fetchRemoteConfig();
        adSdk = remoteConfig.getString("init_sdk_21");
        serverStat = remoteConfig.getString("server_stat");
        // klik_main must hold a decimal integer string, or Integer.valueOf throws
        // NumberFormatException; for example, "3" gives 3.
        clickInterval = Integer.valueOf(remoteConfig.getString("klik_main"));
    }

}
