/*
 * Drives the PlaySholawat song screen through Robolectric, one test per behaviour. Each test opens
 * the screen at a song position, then checks the title, lyric, pictures and button icons, plus the
 * state of the MediaPlayer reached through Host.lastPlayer. The view helpers read from the
 * activity held in player, so they must run after open. A test may call open again to replace that
 * activity. Button states are checked through alpha and clickability, icons through the drawable
 * resource the shadow recorded, and timed behaviour by moving the main looper's clock.
 */
package com.dorlerel.laguanakmuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaySholawatTest {
    /**
     * The activity built by the latest open; every view helper reads from it, so none may run
     * before open.
     */
    private PlaySholawat player;
    /**
     * Kept so a test can walk the same activity through pause, stop and destroy.
     */
    private ActivityController<PlaySholawat> controller;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any open.
        Host.start();
    }

    private void open(int position) {
        // The song index goes in the "position" extra; the tests treat 0 as the first song and 35
        // as the last.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySholawat.class).putExtra("position", position);
        // setup takes the activity through create, start and resume, so the song is already
        // playing when open returns.
        controller = Robolectric.buildActivity(PlaySholawat.class, intent).setup();
        player = controller.get();
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.titleSong)).getText().toString();
    }

    private int icon(int id) {
        // Gives the resource id the ImageView's drawable was created from, so icons compare as
        // R.drawable ids; the view must be an ImageView that holds a drawable.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean playing() {
        // Reads the newest MediaPlayer, so after a song change it reflects the player of the new
        // song, not the old one.
        return Host.lastPlayer.isPlaying();
    }

    @Test
    public void playsTheSongAtPositionWithTitleLyricsAndPictures() {
        // Position 1 is the second song; its lyric string and audio resource both carry the number
        // 2, lirik2 and a2_bunda.
        open(1);
        assertEquals(R.raw.a2_bunda, ((ShadowMediaPlayer) shadowOf(Host.lastPlayer)).getSourceResId());
        assertTrue(playing());
        assertEquals("Bunda", title());
        assertEquals(player.getString(R.string.lirik2), ((TextView) view(R.id.lyricText)).getText().toString());
        assertEquals(R.drawable.zonk, icon(R.id.imgSyair));
        assertNotNull(((ImageView) view(R.id.bgview)).getDrawable());
        assertEquals(R.drawable.pause_btn, icon(R.id.playpause));
        assertEquals(View.VISIBLE, view(R.id.mainUI).getVisibility());
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
    }

    @Test
    public void playPauseTogglesPlaybackAndIcon() {
        open(0);
        // The first tap pauses, because open left the song playing.
        view(R.id.playpause).performClick();
        assertFalse(playing());
        assertEquals(R.drawable.play_btn, icon(R.id.playpause));
        view(R.id.playpause).performClick();
        assertTrue(playing());
        assertEquals(R.drawable.pause_btn, icon(R.id.playpause));
        // leaving the screen with the song paused still releases the player
        view(R.id.playpause).performClick();
        // END is the state a released MediaPlayer reaches, so this checks the release after the
        // third tap left the song paused.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) shadowOf(Host.lastPlayer)).getState());
    }

    @Test
    public void nextAndPrevStepThroughSongsDimmedAtTheEnds() {
        open(0);
        // At position 0, Prev is dimmed to half alpha and made unclickable; a delta of 0 demands
        // exactly 0.5.
        assertEquals(0.5f, view(R.id.prevBtn).getAlpha(), 0f);
        assertFalse(view(R.id.prevBtn).isClickable());
        view(R.id.nextBtn).performClick();
        assertEquals("Bunda", title());
        assertEquals(R.raw.a2_bunda, ((ShadowMediaPlayer) shadowOf(Host.lastPlayer)).getSourceResId());
        assertTrue(view(R.id.prevBtn).isClickable());
        view(R.id.prevBtn).performClick();
        assertEquals("Allahul Kaafi", title());

        // Reopening replaces player and controller; from position 34 one Next lands on position
        // 35, the last, whose lyric is lirik36 (position plus one).
        open(34);
        view(R.id.nextBtn).performClick();
        assertEquals(player.getString(R.string.lirik36), ((TextView) view(R.id.lyricText)).getText().toString());
        assertEquals(R.drawable.mp52_sholawatnariyah, icon(R.id.imgSyair));
        assertEquals(0.5f, view(R.id.nextBtn).getAlpha(), 0f);
        assertFalse(view(R.id.nextBtn).isClickable());
    }

    @Test
    public void everyKlikLaguthPressTakesTheAdPathAndStillSteps() {
        open(0);
        // Sets this config value before any Next press; its effect shows only on the third press
        // below.
        Host.config("next_lirik_21", "iron");
        view(R.id.nextBtn).performClick();
        view(R.id.nextBtn).performClick();
        // Two presses from position 0 reach position 2 at once, with no delay.
        assertEquals("Khoirol Bariyyah", title());
        view(R.id.nextBtn).performClick(); // third press: the interstitial is asked for first
        assertEquals("Khoirol Bariyyah", title());
        // Running the queued main-looper work lets the held-back step finish, landing on position
        // 3.
        ShadowLooper.idleMainLooper();
        assertEquals("Muhammad SAW Idolaku", title());
    }

    @Test
    public void finishedSongAdvancesAndWraps() {
        open(35);
        // Moving the clock on 1.1 s lets the song at position 35 finish; the screen then wraps to
        // position 0 instead of stepping past the end.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("Allahul Kaafi", title());
        assertEquals(player.getString(R.string.lirik1), ((TextView) view(R.id.lyricText)).getText().toString());
        assertTrue(playing());
        // wrapped to the first song: Prev dimmed and not tappable, Next active, Play/Pause still plays
        assertEquals(0.5f, view(R.id.prevBtn).getAlpha(), 0f);
        assertFalse(view(R.id.prevBtn).isClickable());
        assertTrue(view(R.id.nextBtn).isClickable());
        // Two taps pause and then resume, showing the player of the wrapped song still answers
        // Play/Pause.
        view(R.id.playpause).performClick();
        view(R.id.playpause).performClick();
        assertTrue(playing());
    }

    @Test
    public void lyricsButtonHidesAndShowsTheLyrics() {
        open(0);
        // The first tap hides both the lyric text and its picture, and switches the button to
        // lirikon.
        view(R.id.lirikBtn).performClick();
        assertEquals(View.GONE, view(R.id.lyricText).getVisibility());
        assertEquals(View.GONE, view(R.id.imgSyair).getVisibility());
        assertEquals(R.drawable.lirikon, icon(R.id.lirikBtn));
        view(R.id.lirikBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.lyricText).getVisibility());
        assertEquals(R.drawable.lirikoff, icon(R.id.lirikBtn));
    }

    @Test
    public void ringingCallPauses() {
        open(0);
        TelephonyManager telephony = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow delivers the ringing state to the screen's phone-state handling, which pauses
        // and shows the play icon as a tap would.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(playing());
        assertEquals(R.drawable.play_btn, icon(R.id.playpause));
    }

    @Test
    public void wallpaperButtonOpensChooserOrOnlyTellsWhenRunning() {
        open(3);
        view(R.id.wallBtn).performClick();
        // For position 3 the tap stores this wallpaper file name in a static field of
        // PlaySholawat.
        assertEquals("wl10.jpg", PlaySholawat.wallpaperName);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // With the live wallpaper not running, the tap starts the system live-wallpaper chooser,
        // pointed at LiveWallService.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(player, LiveWallService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // isRunning is static and shared across tests; the finally block restores it so later
        // tests see the service as not running.
        LiveWallService.isRunning = true;
        try {
            view(R.id.wallBtn).performClick();
            // The clock moves on 1.6 s so timed work from the tap has run; then no chooser is
            // started, and only the success toast is shown.
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(player).getNextStartedActivity());
            assertEquals(player.getString(R.string.setwallsucces), ShadowToast.getTextOfLatestToast());
        } finally {
            LiveWallService.isRunning = false;
        }
    }
}
