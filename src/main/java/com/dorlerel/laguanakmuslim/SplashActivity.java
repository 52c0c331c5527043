/*
 * Shows a spinning splash image with custom-font text while it initializes Firebase, remote config
 * and the AdMob SDK, and loads one interstitial. A 3-second timer then shows the ad if it has
 * loaded, or goes straight to MainSholawatAnak. Dismissing the ad, a failure to show it, or a
 * failure to load it also goes there. openMainActivity is the only exit, guarded so repeated calls
 * from these paths start the next screen once. The remote config instance is kept in a public
 * static field.
 */
package com.dorlerel.laguanakmuslim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends Activity{
    TextView songTitleText, presentedByText, creditText;
    ImageView splashImage;

    private Typeface typeface;

    InterstitialAd splashAd;

    /**
     * setupRemoteConfig assigns it in onCreate, which runs before onResume reads it.
     */
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Example: the load fails after 1 s, so this opens the main screen and calls finish. At 3 s
     * the timer finds splashAd null, calls again, and returns at the guard because the activity is
     * finishing.
     */
    private void openMainActivity() {
        if (isFinishing()) return; // the load failure and the timer both come here
        Intent intent = new Intent(this, MainSholawatAnak.class);
        startActivity(intent);
        finish();
    }

    private void loadSplashAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Only stored here; the timer below shows it, so an ad that finishes
                        // loading after the 3-second mark is never shown.
                        splashAd = interstitialAd;
                        splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                splashAd = null;
                                openMainActivity();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                splashAd = null;
                                openMainActivity();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        splashAd = null;
                        openMainActivity();
                    }
                });

        // Tampilkan iklan setelah 3 detik
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Whether the ad appears depends only on whether loading finished within the 3000
                // ms delay.
                if (splashAd != null) {
                    splashAd.show(SplashActivity.this);
                } else {
                    openMainActivity();
                }
            }
        }, 3000);
    }

    public void fetchRemoteConfig() {
        // fetchAndActivate runs asynchronously, and its result is true when newly fetched values
        // were activated. Here it is only logged.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d("RemoteConfigFragment", "Config params updated: " + updated);
                }
            }
        });
    }

    public void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetches within 3600 seconds of the last successful one are answered from the cache
        // instead of the server.
        remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings configSettings = remoteConfigSettings.build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Values from R.xml.defaults answer getString until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashapp);
        // Runs before setupRemoteConfig, whose FirebaseRemoteConfig.getInstance call needs the
        // default FirebaseApp.
        com.google.firebase.FirebaseApp.initializeApp(this); // Firebase
        setupRemoteConfig();

        fetchRemoteConfig();

        // Initialize Admob SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Semua ID Textview di sini
        songTitleText     = findViewById(R.id.textlagu);
        presentedByText = findViewById(R.id.persembahan);
        creditText   = findViewById(R.id.sekar);

        // ID ImageView di sini
        splashImage = findViewById(R.id.splash_image);

        // Pakai huruf "Wizzta" di sini
        typeface = Typeface.createFromAsset(getAssets(), "wizzta.ttf");
        songTitleText.setTypeface(typeface, Typeface.BOLD);
        presentedByText.setTypeface(typeface, Typeface.BOLD);
        creditText.setTypeface(typeface, Typeface.BOLD);

        //  Efek Putar Gambar
        RotateAnimation rotateAnim = new RotateAnimation(
                0f, 360f,                         // rotate dari 0 ke 360 derajat
                Animation.RELATIVE_TO_SELF, 0.5f, // pusat X = tengah gambar
                Animation.RELATIVE_TO_SELF, 0.5f  // pusat Y = tengah gambar
        );
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(3000);             // durasi 3 detik
        rotateAnim.setRepeatCount(Animation.INFINITE); // rotate terus menerus

        // Gambar ImageView dengan rotasi
        splashImage.startAnimation(rotateAnim);

        // Iklan Admob

        loadSplashAd();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key is read on every resume, so IronSource.onResume is called only while
        // "init_sdk_21" is "iron".
        if (remoteConfig.getString("init_sdk_21").equals("iron")) {
            IronSource.onResume(this);
        }
    }

}
