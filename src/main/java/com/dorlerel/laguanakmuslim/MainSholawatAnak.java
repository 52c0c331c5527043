/*
 * Shows a scrollable list of 36 children's songs and routes taps into the rest of the app, with
 * ads placed around it. onCreate sets up the inherited remote config and then fetches it. It wires
 * the views, starts the ad SDK chosen by the inherited adSdk value and shows or hides the house-ad
 * web page. It then fills the list and preloads a banner, an interstitial and one native ad. A tap
 * on a list item shows an interstitial and opens PlaySholawat with the row position. The header
 * buttons and the server panel all go through one onClick, and Back opens an exit dialog that
 * reuses the preloaded native ad.
 */
package com.dorlerel.laguanakmuslim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;

import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatSplashOnline;

import java.util.ArrayList;

/**
 * Acts as the listener for both list rows and header views, so every registered view ends up in
 * the single onClick switch.
 */
public class MainSholawatAnak extends AdsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Looked up in onCreate and given this activity as their click listener; their ids select the
     * branches in onClick.
     */
    ImageView rateAtasButton, shareButton, moreButton;
    /**
     * Holds the application context, assigned in onCreate.
     */
    Context context;
    /**
     * Filled once in onCreate; its item order decides the position number sent to PlaySholawat.
     */
    private SongAdapter adapter;
    /**
     * houseAdsLayout is assigned only inside setupHouseAds, and serverLayout is hidden when
     * serverStat is "off".
     */
    private RelativeLayout houseAdsLayout, serverLayout;
    private WebView webView;

    /**
     * Reads the remote key "darurat_ads". With "show", it loads the page named by "darurat_url"
     * into the web view. With "no_show", it hides the house-ad container. Any other value only
     * prints a message and leaves the layout as inflated.
     */
    private void setupHouseAds(String[] housesAdsValue) {
        String housesAdActive = remoteConfig.getString("darurat_ads");
        switch (housesAdActive) {
            case "show" :
                String housesAdUrl = remoteConfig.getString("darurat_url");
                houseAdsLayout = findViewById(R.id.house_ads);
                webView = findViewById(R.id.webView1);
                webView.getSettings().setJavaScriptEnabled(true);
                // An initial scale of 1, together with overview mode and a wide viewport, lets the
                // page zoom out to fit the view's width.
                webView.setInitialScale(1);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                // Passing true also clears disk files, so the page is loaded fresh each time this
                // runs.
                webView.clearCache(true);
                // A transparent background lets the surrounding layout show through any
                // transparent parts of the page.
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.loadUrl(housesAdUrl);
                break;
            case "no_show" :
                houseAdsLayout = findViewById(R.id.house_ads);
                houseAdsLayout.setVisibility(View.GONE);
                break;
            default :
                System.out.println("no match");
        }
    }

    /**
     * Builds a new dialog from the dialog_exit layout on every Back press. It offers cancel, close
     * and rate actions and can show a native ad.
     */
    private void showExitDialog() {
        //Initialize an AlertDialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        //Inflate the XML as a view
        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);

        dialogBuilder.setView(view);
        // Because the dialog is cancelable, Back or a tap outside dismisses it just like the
        // cancel button does.
        dialogBuilder.setCancelable(true);

        //create an alert dialog
        final AlertDialog exitDialog = dialogBuilder.create();
        BSNative bsNative = view.findViewById(R.id.native_view);

        // The native ad is attached only if the preload started by loadPopupAd has finished;
        // otherwise the native view is left empty.
        if(NativeAdLoader.isLoaded()){
            bsNative.setNativeAd(NativeAdLoader.getRandomNativeAd());
        }

        Button cancel = (Button) view.findViewById(R.id.cancel_button);
        Button close = (Button) view.findViewById(R.id.close_button);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process rather than just finishing this activity.
                System.exit(0);
            }
        });

        View buttonRate = view.findViewById(R.id.button_rate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app_url string resource with whatever app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));
                startActivity(browserIntent);
            }
        });

        exitDialog.show();
    }

    /**
     * Only "iron" and "kidoz" start an SDK here, with "iron" registering both the interstitial and
     * banner units. "admob" or any other value does nothing in this method.
     */
    private void initAds() {
        if (!adSdk.equals("admob")) {
            if (adSdk.equals("iron")) {
                IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
            } else if (adSdk.equals("kidoz")) {
                KidozSDK.setLoggingEnabled(true);
                // The init success and error callbacks are empty, so initialization results are
                // not acted on here.
                KidozSDK.setSDKListener(new SDKEventListener() {
                    @Override
                    public void onInitSuccess() {

                    }

                    @Override
                    public void onInitError(String error) {

                    }
                });
                KidozSDK.initialize(this, "YOUR_KIDOZ_PUBLISHER_ID", "YOUR_KIDOZ_SECURITY_TOKEN");
            }
        }
    }

    /**
     * Asks NativeAdLoader for exactly one native ad using the inherited nativeAdUnitId; build()
     * starts the preload. showExitDialog reads the result later through NativeAdLoader.isLoaded.
     */
    private void loadPopupAd() {
        //set unit ad id and number of ads to load
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(this);
        builder.withAdUnitId(nativeAdUnitId);
        builder.withAdCount(1);
        //listen the loading event
        builder.withListener(new LoadCallback() {
            @Override
            public void onLoaded() {
                //NativeAd is successfully loaded
            }
        });
        //get ad to preload
        builder.build();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back alone never closes the screen; only the
        // dialog's close button does.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // When the IronSource SDK is active, the banner is passed to IronSource.destroyBanner
        // before every button action, each of which opens another screen.
        if (adSdk.equals("iron")) {
            IronSource.destroyBanner(ironBanner);
        }
        // Only four views are registered: share, rateatas, more and serverLayout. That makes
        // default the server-panel case.
        switch (v.getId()) {
            case R.id.rateatas:
                // Builds the store page address from the package name, for example the base URL
                // followed by com.dorlerel.laguanakmuslim.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                startActivity(rateIntent);
                break;
            case R.id.more:
                Intent moreAppsIntent = new Intent(this, AppLain.class);
                startActivity(moreAppsIntent);
                // Finishing removes this list from the back stack, so Back from AppLain does not
                // return here.
                super.finish();
                break;
            case R.id.share:
                // The shared text is the fixed title followed by the store link for this package,
                // offered through a chooser titled "Bagikan Melalui".
                Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
                shareIntent.setType("text/plain");
                String shareBody = "Lagu Sholawat Anak Muslim https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Lagu Anak Islami");
                startActivity(Intent.createChooser(shareIntent, "Bagikan Melalui"));
                break;
            default :
                // Opens the online splash screen and finishes this one, like the more-apps branch.
                startActivity(new Intent(this, SholawatSplashOnline.class));
                super.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Both calls are inherited, and they run before setupHouseAds reads remoteConfig later in
        // this method.
        setupRemoteConfig();
        fetchRemoteConfig();

        context = getApplicationContext();

        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        AnimationUtils.loadAnimation(this, R.anim.slideleft);

        rateAtasButton = findViewById(R.id.rateatas);
        shareButton = findViewById(R.id.share);
        moreButton = findViewById(R.id.more);
        // The server panel is also a click target, handled by the default branch of onClick.
        serverLayout = findViewById(R.id.rl_server);

        // The backing list starts empty and is filled only through adapter.add below.
        ArrayList<SongItem> list = new ArrayList<SongItem>();
        ListView lv = findViewById(R.id.list);
        adapter = new SongAdapter(this, R.layout.rowitem, list);
        lv.setAdapter(adapter);

        // "on" keeps the panel visible, "off" hides it, and any other value leaves the layout's
        // own visibility.
        if (serverStat.equals("on")) {

        } else if (serverStat.equals("off")) {
            serverLayout.setVisibility(View.GONE);
        }

        // The ad SDK is started before house ads and the list are set up. The banner and
        // interstitial are requested at the very end, after all views exist.
        initAds();
        setupHouseAds(null);
        lv.setOnItemClickListener(this);

        // Every item gets the same first and third strings, a display title and a distinct key.
        // For example, "Bunda" is added second and so has position 1.
        SongItem item = new SongItem("stopbutton", "Allahul Kaafi", "stop", "a1_allahulkaafi");
        SongItem item2 = new SongItem("stopbutton", "Bunda", "stop", "a2_bunda");
        SongItem item3 = new SongItem("stopbutton", "Khoirol Bariyyah", "stop", "a3_khoirolbariyyah");
        SongItem item4 = new SongItem("stopbutton", "Muhammad SAW Idolaku", "stop", "a4_muhammadidola");
        SongItem item5 = new SongItem("stopbutton", "Sholawat Medley", "stop", "a5_sholawatmedley");
        SongItem item6 = new SongItem("stopbutton", "Ya Habibal Qolbi", "stop", "a6_yahabibalqolbi");
        SongItem item7 = new SongItem("stopbutton", "Ya Hanana", "stop", "a7_yahanana");
        SongItem item8 = new SongItem("stopbutton", "Ayah", "stop", "a8_ayah");
        SongItem item9 = new SongItem("stopbutton", "Mabruk Alfa Mabruk", "stop", "a9_mabrukalfamabruk");
        SongItem item10 = new SongItem("stopbutton", "Man Ana", "stop", "a10_manana");
        SongItem item11 = new SongItem("stopbutton", "Marhaban Ya Romadhon", "stop", "a11_marhabanyaromadhon");
        SongItem item12 = new SongItem("stopbutton", "Muhammad Ibni Abdillah", "stop", "a12_muhammadibni");
        SongItem item13 = new SongItem("stopbutton", "Rohman Ya Rohman", "stop", "a13_rohmanyarohman");
        SongItem item14 = new SongItem("stopbutton", "Sayang Sayang", "stop", "a14_sayangsayang");
        SongItem item15 = new SongItem("stopbutton", "Kisah Sang Rasul / Rohatil Athyaru Tasydud", "stop", "mp31_rohatil");
        SongItem item16 = new SongItem("stopbutton", "Ilahi Lastu Lil Firdausi / I'tirof", "stop", "mp32_itiraf");
        SongItem item17 = new SongItem("stopbutton", "Asmaul Husna", "stop", "mp33_asmaulhusna");
        SongItem item18 = new SongItem("stopbutton", "Astaghfirullah", "stop", "mp34_astagfirullah");
        SongItem item19 = new SongItem("stopbutton", "Alif Ba Ta", "stop", "mp35_alifbatasa");
        SongItem item20 = new SongItem("stopbutton", "Rukun Islam", "stop", "mp36_rukunislam");
        SongItem item21 = new SongItem("stopbutton", "Rukun Iman", "stop", "mp37_rukuniman");
        SongItem item22 = new SongItem("stopbutton", "Alhamdulillah", "stop", "mp38_alhamdulillah");
        SongItem item23 = new SongItem("stopbutton", "Rindu Muhammad", "stop", "mp39_rindu_muhammadku");
        SongItem item24 = new SongItem("stopbutton", "Romadhon", "stop", "mp40_romadhon");
        SongItem item25 = new SongItem("stopbutton", "Sebatang Pohon", "stop", "mp41_sebatangpohon");
        SongItem item26 = new SongItem("stopbutton", "Sholawat Badar", "stop", "mp42_sholawat_badar");
        SongItem item27 = new SongItem("stopbutton", "Wajibmu Bagi Allah", "stop", "mp43_wajibmuhalbagialloh");
        SongItem item28 = new SongItem("stopbutton", "Sholatun Bissalamil Mubin", "stop", "mp44_sholatum");
        SongItem item29 = new SongItem("stopbutton", "Dauuni", "stop", "mp45_dauuni");
        SongItem item30 = new SongItem("stopbutton", "Sholatlah Sebelum Engkau Disholatkan", "stop", "mp46_sholatlahsebelumengkaudisholatkan");
        SongItem item31 = new SongItem("stopbutton", "Surga Di Telapak Kaki Ibu", "stop", "mp47_surgaditelapakkakiibu");
        SongItem item32 = new SongItem("stopbutton", "Ya Nabi Salam Alaika", "stop", "mp48_yanabisalamalaika");
        SongItem item33 = new SongItem("stopbutton", "Ya Badrotim", "stop", "mp49_yabadrotim");
        SongItem item34 = new SongItem("stopbutton", "Sholi Wa Salimda", "stop", "mp50_sholiwasalimda");
        SongItem item35 = new SongItem("stopbutton", "Sholawat Nabi", "stop", "mp51_sholawatnabi");
        SongItem item36 = new SongItem("stopbutton", "Sholawat Nariyah", "stop", "mp52_sholawatnariyah");

        adapter.add(item);
        adapter.add(item2);
        adapter.add(item3);
        adapter.add(item4);
        adapter.add(item5);
        adapter.add(item6);
        adapter.add(item7);
        adapter.add(item8);
        adapter.add(item9);
        adapter.add(item10);
        adapter.add(item11);
        adapter.add(item12);
        adapter.add(item13);
        adapter.add(item14);
        adapter.add(item15);
        adapter.add(item16);
        adapter.add(item17);
        adapter.add(item18);
        adapter.add(item19);
        adapter.add(item20);
        adapter.add(item21);
        adapter.add(item22);
        adapter.add(item23);
        adapter.add(item24);
        adapter.add(item25);
        adapter.add(item26);
        adapter.add(item27);
        adapter.add(item28);
        adapter.add(item29);
        adapter.add(item30);
        adapter.add(item31);
        adapter.add(item32);
        adapter.add(item33);
        adapter.add(item34);
        adapter.add(item35);
        adapter.add(item36);

        // Refreshes the ListView once after all 36 adds.
        adapter.notifyDataSetChanged();


        shareButton.setOnClickListener(this);
        rateAtasButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        serverLayout.setOnClickListener(this);

        // Ad requests come last, once the layout and listeners are in place.
        loadBanner();
        loadInterstitial();
        loadPopupAd();
    }

    @Override
    protected void onDestroy() {
        // The IronSource banner is passed to IronSource.destroyBanner before super.onDestroy,
        // while the activity is still being torn down.
        if (adSdk.equals("iron")) {
            // Only the IronSource path holds a banner that needs releasing here.
            IronSource.destroyBanner(ironBanner);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The interstitial is requested before the player opens, so it appears on top of this
        // screen.
        showInterstitial();
        TextView songdesc = view.findViewById(R.id.tvdesc);
        TextView tv = view.findViewById(R.id.SongRes);

        Intent playIntent = new Intent(getApplicationContext(), PlaySholawat.class);

        // The position is the zero-based row index from the adapter. Tapping the last row,
        // "Sholawat Nariyah", sends 35.
        playIntent.putExtra("position", position);
        startActivity(playIntent);
        // The banner is destroyed after the player is started, matching what onClick does before
        // it leaves the screen.
        if (adSdk.equals("iron")) {
            IronSource.destroyBanner(ironBanner);
        }
    }

}
