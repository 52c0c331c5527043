package com.dorlerel.laguanakmuslim;

import android.media.MediaPlayer;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/** The host's part of a run: what a device gives the app and Robolectric does not. */
public class Host {
    public static MediaPlayer lastPlayer;

    /**
     * Starts what the process starts on a device (Robolectric runs no manifest provider), lets
     * MediaPlayer open every bundled song (a 1 s clip) and keeps the last player made.
     */
    public static void start() {
        // Firebase has to be initialised before remote config is used.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Every source reports 1000 ms duration and no preparation delay, so any song path opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Overwritten on each new player, so only the latest is kept.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
    }

    /** Replaces the remote-config values with the given key/value pairs. */
    public static void config(String... keyValues) {
        Map<String, Object> values = new HashMap<>();
        // Pairs are read two at a time; an odd count reads past the end and throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // These values are set as defaults, and the call is asynchronous.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }
}
