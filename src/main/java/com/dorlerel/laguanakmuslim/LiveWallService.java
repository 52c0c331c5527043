/*
 * Runs the libGDX live wallpaper by handing LiveWallpaperEngine and a default configuration to the
 * backend, and keeps a static flag saying whether the service is alive.
 */
package com.dorlerel.laguanakmuslim;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The live wallpaper: libGDX's wallpaper service running LiveWallpaperEngine.
 */
public class LiveWallService extends AndroidLiveWallpaperService {

    /**
     * Set true once initialize has run and false as the service is destroyed.
     */
    public static boolean isRunning;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        initialize(new LiveWallpaperEngine(), new AndroidApplicationConfiguration());
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }
}
