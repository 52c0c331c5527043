/*
 * Loads a batch of AdMob native ads for one ad unit and lets callers pick one of them at random
 * afterwards. The Builder collects the activity, the ad unit, the batch size and the callback. The
 * callback fires when the last requested ad of the batch arrives or when the request fails, so
 * callers should check isLoaded before calling getRandomNativeAd.
 */
package com.dorlerel.laguanakmuslim;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Random;

/**
 * Loading starts in the constructor, which is reached only through Builder.build(). Loaded ads go
 * into a static list shared by all instances; every load first destroys and drops the ads of the
 * load before.
 */
public class NativeAdLoader {

    private int adCount = 1;
    /**
     * Counts the ads this instance has received; it is compared with adCount to decide when to
     * call back.
     */
    private int loadedCount = 0;
    /**
     * Becomes true with the first ad received. It becomes false when a new load starts or a
     * failure is reported.
     */
    private static boolean adsLoaded;
    private static ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private static Random random = new Random();
    private Activity activity;
    private LoadCallback listener;
    private String adUnitId;

    /**
     * Needs at least one stored ad: with an empty list, nextInt(0) throws
     * IllegalArgumentException.
     */
    public static NativeAd getRandomNativeAd(){
        return nativeAds.get(random.nextInt(nativeAds.size()));
    }

    public static boolean isLoaded(){
        return adsLoaded;
    }

    private void loadNativeAds(){
        for (NativeAd nativeAd : nativeAds) nativeAd.destroy();
        nativeAds.clear();
        adsLoaded = false;
        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        loadedCount++;
                        nativeAds.add(nativeAd);
                        adsLoaded = true;
                        // With adCount 3, the callback fires when the third ad arrives and not on
                        // the first two.
                        if(loadedCount == adCount){
                            listener.onLoaded();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        adsLoaded = false;
                        // A failure also calls onLoaded, so the callback means the attempt has
                        // ended, not that ads exist. The listener has to be set through the
                        // Builder, because it is called without a null check.
                        listener.onLoaded();
                    }
                })
                .build();

        // Requests all adCount ads in one call.
        adLoader.loadAds(new AdRequest.Builder().build(), this.adCount);
    }

    private NativeAdLoader(Activity activity, int adCount, String adUnitId, LoadCallback listener){
        this.activity = activity;
        this.adCount = adCount;
        this.adUnitId = adUnitId;
        this.listener = listener;

        loadNativeAds();
    }

    public static class Builder{
        private int adCount = 1;
        private Activity activity;
        private LoadCallback listener;
        private String adUnitId;

        public Builder(Activity activity){
            this.activity = activity;
        }

        public Builder withAdCount(int adCount){
            this.adCount = adCount;
            return this;
        }

        public Builder withAdUnitId(String adUnitId){
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder withListener(LoadCallback listener){
            this.listener = listener;
            return this;
        }

        public NativeAdLoader build(){
            return new NativeAdLoader(activity, adCount, adUnitId, listener);
        }
    }

}
