/*
 * Walks the app end to end under Robolectric with native graphics on a 360 x 640 dp mdpi screen.
 * The path runs from the splash to the main list, then to the online splash and the online main
 * screen. Those online screens are fed by a local SongServer whose URL is written into
 * AppConfig.apiUrl. Each screen reached goes through show, which prints its visible non-empty
 * texts depth-first and saves a numbered PNG of the decor view under target/. Between steps the
 * clock is advanced or the main looper idled, so delayed posts and replies arrive before a screen
 * is captured.
 */
package com.dorlerel.laguanakmuslim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatOnlineMain;
import com.dorlerel.laguanakmuslim.server.serversholawatactivity.SholawatSplashOnline;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import songserver.SongServer;

/**
 * The start command (mvn -B test -Prun): launches SplashActivity, moves the clock past the
 * splash, and for each screen reached prints its texts and writes target/<n>-<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppRun {
    /**
     * Shared by every show call and pre-incremented, so the first screenshot is numbered 1.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        Host.start();
        // Servers the app talks to start here (the song server stand-in, for the online part).
        SongServer server = SongServer.start();
        // Set before any activity is built, so the online screens talk to the local server.
        AppConfig.apiUrl = server.apiUrl();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // Four seconds of looper time lets the splash start the main screen. The intent it started
        // is then replayed into a fresh MainSholawatAnak.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainSholawatAnak.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        show(main);

        // the server entry: the server check, then the online main screen with its dashboard
        main.findViewById(R.id.rl_server).performClick();
        Activity online = Robolectric.buildActivity(SholawatSplashOnline.class, shadowOf(main).getNextStartedActivity()).setup().get();
        show(online);
        // Polls up to 500 times with 10 ms real sleeps, about 5 s. The sleeps give work on other
        // threads, such as the server's reply, time to finish. The loop leaves as soon as the
        // online splash is finishing.
        for (int i = 0; i < 500 && !online.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        online = Robolectric.buildActivity(SholawatOnlineMain.class, shadowOf(online).getNextStartedActivity()).setup().get();
        // A fixed 100 rounds, about 1 s, with no early exit, lets the online main screen fill
        // before its screenshot.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        show(online);
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // The bitmap takes the decor's laid-out size, which relies on setup having measured the
        // window, since createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/" + (++screens) + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private void print(View view) {
        // A view that is invisible or gone is skipped with its whole subtree, so none of its texts
        // print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
