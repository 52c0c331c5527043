/*
 * Sets up the shared frame for subclasses and ties the player panel to PlayerService by two paths.
 * Clicks start the service with an action intent, and the service's sticky events come back to
 * onPlayerChange on the main thread. The queue lives in AppConfig (songs, queuePosition,
 * queueOnline); this class reads and writes it, and PlayerService reads it. Subscription follows
 * onStart and onStop, so a newly started activity receives the latest sticky event and redraws the
 * panel at once. Subclasses supply checkStoragePermission.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.albums.SongByCategoryFragment;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.EventBusProvider;
import com.dorlerel.laguanakmuslim.server.serverutil.PausableRotateAnimation;
import com.dorlerel.laguanakmuslim.server.serverutil.PlaylistStore;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The online screens' frame (server_act_base): toolbar as action bar, the drawer, content_frame
 * for the screen, and the sliding player panel: the song now playing, play/pause, next and
 * previous, the cover turning while it plays.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public NavigationView navigationView;
    public SlidingUpPanelLayout slidingPanel;
    public Dialog dialog;
    public IronSourceBannerLayout bannerLayout;
    public PlaylistStore playlistStore;
    TextView playerTitle, playerArtist;
    ImageView playerImage, playButton;
    PausableRotateAnimation rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_base);
        playlistStore = new PlaylistStore(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        playerTitle = findViewById(R.id.tv_player_title);
        playerArtist = findViewById(R.id.tv_player_artist);
        playerImage = findViewById(R.id.iv_player_image);
        playButton = findViewById(R.id.iv_player_play);
        // The pivot is the view's centre (0.5 of its own size on each axis), so the cover turns in
        // place. One full turn takes 10000 ms and repeats forever at even speed because of the
        // linear interpolator.
        rotation = new PausableRotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(10000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty queue the button does nothing. With no service instance,
                // ACTION_PLAY starts the song at queuePosition; otherwise ACTION_TOGGLE flips
                // between play and pause.
                if (AppConfig.songs.size() > 0)
                    playerAction(PlayerService.getInstance() == null ? "action.ACTION_PLAY" : "action.ACTION_TOGGLE");
            }
        });
        findViewById(R.id.iv_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move(1);
            }
        });
        findViewById(R.id.iv_player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move(-1);
            }
        });
        findViewById(R.id.iv_player_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bounds check stops a stale queuePosition from reaching get, for example
                // after the queue was replaced by a shorter one.
                if (AppConfig.queuePosition < AppConfig.songs.size())
                    playlistStore.addToFavorites(AppConfig.songs.get(AppConfig.queuePosition));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers the sticky SongEntry right away, so the panel catches up on
        // changes posted while the activity was stopped.
        EventBusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }

    /** PlayerService posts this whenever the song or its playing state changes. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerChange(SongEntry entry) {
        // The panel takes title, artist and picture from the queue's SongDetail at queuePosition
        // rather than from the event object, guarded by the same bounds check.
        if (AppConfig.queuePosition < AppConfig.songs.size())
            setNowPlaying(AppConfig.songs.get(AppConfig.queuePosition), "player");
        boolean playing = PlayerService.isPlaying();
        playButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        // Paused freezes the cover at its current angle. Playing with no animation attached starts
        // the turn from 0°. Playing after a pause resumes from the frozen angle.
        if (!playing) {
            rotation.pause();
        } else if (playerImage.getAnimation() == null) {
            playerImage.startAnimation(rotation);
        } else {
            rotation.resume();
        }
    }

    /** Plays the song step places along the queue, round at its ends. */
    private void move(int step) {
        int size = AppConfig.songs.size();
        // An empty queue returns here, before the modulo by zero.
        if (size == 0) return;
        // Adding size before the modulo keeps the result non-negative. With 5 songs, position 0
        // and step -1 give (0-1+5)%5 = 4, and position 4 and step 1 give 0.
        AppConfig.queuePosition = (AppConfig.queuePosition + step + size) % size;
        playerAction("action.ACTION_PLAY");
    }

    private void playerAction(String action) {
        // startService creates PlayerService on first use; after that it only delivers the intent
        // to onStartCommand.
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    public abstract Boolean checkStoragePermission();

    /** Without a network only the downloads can play. */
    public void showOfflineViews() {
        Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    /** Queues the downloaded songs (played from their files) and shows the first. */
    public void loadOfflineSongs() {
        // queueOnline is set to false before the queue is refilled, so PlayerService plays these
        // songs through its local file source.
        AppConfig.queueOnline = false;
        AppConfig.queuePosition = 0;
        AppConfig.songs.clear();
        SongByCategoryFragment.scanDownloadedFiles(this, AppConfig.downloadedSongs, AppConfig.songs);
        // Only the panel changes here; nothing plays until the user presses play.
        if (AppConfig.songs.size() > 0) setNowPlaying(AppConfig.songs.get(0), "offline");
    }

    public void setNowPlaying(SongDetail song, String from) {
        playerTitle.setText(song.getTitle());
        playerArtist.setText(song.getArtist());
        // Picasso loads the small image asynchronously and shows placeholder_song until it
        // arrives.
        Picasso.get().load(song.getImageSmall()).placeholder(R.drawable.placeholder_song).into(playerImage);
    }
}
