/*
 * Holds one ExoPlayer in a static field, so activities can query isPlaying without binding; onBind
 * returns null. Intents carrying ACTION_PLAY, ACTION_TOGGLE or ACTION_STOP drive it. After each
 * change it posts a sticky SongEntry for the current queue song, which BaseActivity uses to redraw
 * its panel. Each song played is added to the recent list through PlaylistStore. START_NOT_STICKY
 * means the system does not recreate the service after killing it.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.LocalFileDataSource;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * Plays the song at AppConfig.queuePosition of the queue AppConfig.songs: streamed from the
 * server, or a downloaded song from its encrypted file when AppConfig.queueOnline is false.
 */
public class PlayerService extends Service {

    /**
     * This is set in onCreate and cleared in onDestroy, so null means no running service;
     * BaseActivity chooses between PLAY and TOGGLE on it.
     */
    private static PlayerService instance;
    public static ExoPlayer exoPlayer;
    private PlaylistStore store;

    public static PlayerService getInstance() {
        return instance;
    }

    public static boolean isPlaying() {
        // playWhenReady reflects the request to play, so this is also true while the player
        // buffers.
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        store = new PlaylistStore(this);
        exoPlayer = new ExoPlayer.Builder(this).build();
        // At a song's end the next one plays, round at the queue's end as the panel's Next
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    // With 3 songs, position 2 moves on to 0.
                    AppConfig.queuePosition = (AppConfig.queuePosition + 1) % AppConfig.songs.size();
                    play(AppConfig.songs.get(AppConfig.queuePosition));
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action falls to "" and matches no case, so nothing is done.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        switch (action) {
            case "action.ACTION_PLAY":
                // This uses the queuePosition the caller set beforehand, as BaseActivity.move or
                // loadOfflineSongs do.
                play(AppConfig.songs.get(AppConfig.queuePosition));
                break;
            case "action.ACTION_TOGGLE":
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                postNowPlaying();
                break;
            case "action.ACTION_STOP":
                exoPlayer.setPlayWhenReady(false);
                // The stop event is posted before stopSelf, and the resulting onDestroy releases
                // the player.
                exoPlayer.stop();
                postNowPlaying();
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    private void play(final SongDetail song) {
        DataSource.Factory factory;
        // Online songs use the default data source. Offline songs use LocalFileDataSource, which
        // is given the song's url to read from.
        if (AppConfig.queueOnline) {
            factory = new DefaultDataSource.Factory(this);
        } else {
            factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new LocalFileDataSource(PlayerService.this, song.getUrl());
                }
            };
        }
        // setMediaSource replaces whatever was loaded, so each play starts the new song from its
        // beginning.
        exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(song.getUrl())));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // queueOnline is passed so the store can keep streamed and downloaded songs apart.
        store.addRecentSong(song, AppConfig.queueOnline);
        postNowPlaying();
    }

    // The lists redraw their equalizer from this sticky event
    private void postNowPlaying() {
        // The song is read from the queue rather than passed in, so TOGGLE and STOP report
        // whatever sits at queuePosition.
        SongDetail song = AppConfig.songs.get(AppConfig.queuePosition);
        EventBusProvider.getBus().postSticky(new SongEntry(song.getId(), song.getTitle(), song.getImageBig(),
                song.getImageSmall(), song.getArtist()));
    }

    @Override
    public void onDestroy() {
        exoPlayer.release();
        // Nulling the statics makes isPlaying false, and the panel's next press sends ACTION_PLAY,
        // which recreates the service.
        exoPlayer = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
