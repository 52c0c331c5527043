package com.dorlerel.laguanakmuslim;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The live wallpaper service; PlaySholawat reads isRunning.
 */
public class LiveWallService extends AndroidLiveWallpaperService {
    public static boolean isRunning;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
    }
}
