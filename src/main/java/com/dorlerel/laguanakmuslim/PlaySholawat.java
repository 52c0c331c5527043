/*
 * Plays one song at a time from the parallel arrays in SongData, starting at the index in the
 * launching intent's "position" extra, and shows its title, lyric text, lyric image and a Ken
 * Burns background read from assets. Next and previous taps change position through nextSong or
 * prevSong, which release the current MediaPlayer and build a new one. A finished track instead
 * wraps around in onSongCompleted, which reuses the same player. Remote config keys pick which ad
 * network interrupts every songClickInterval-th tap, and each ad callback then performs the skip.
 * A wallpaper button stores the current image name and opens the live wallpaper screen.
 */
package com.dorlerel.laguanakmuslim;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.ads.AdView;
import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

import java.io.IOException;
import java.io.InputStream;

public class PlaySholawat extends AdsActivity implements View.OnClickListener {
	private static final String TAG = null;
	// Nama file gambar untuk live wallpaper
	public static String wallpaperName = "wl1.jpg";
    ImageView lyricImage; // Gambar lirik
	ImageView playPauseButton;
	ImageView nextButton;
	ImageView prevButton;
    ImageView wallButton; // Set wallpaper
    ImageView lirikButton;
	Context appContext; // Context aplikasi utama
	/**
	 * Index into every SongData array; read from the intent in onCreate and changed only by
	 * nextSong, prevSong and onSongCompleted.
	 */
	int position; // Posisi lagu
	TextView titleText;
	TextView lyricText; // TextView khusus lirik
	ProgressBar loadingBar;
	LinearLayout mainLayout;
	
    private KenBurnsView bgView; // Variabel KenBurnsView
	/**
	 * Read only by onSongCompleted: when true, the track still advances but the title, lyrics and
	 * images are left unchanged.
	 */
	boolean suppressUi = false;
	private MediaPlayer mediaPlayer;
	SongData songData=new SongData(); // Data lagu dari kelas SongData
    /**
     * Taken from the length of musicResIds; titles, lyricResIds, imageResIds and imageNames are
     * indexed with the same position, so each needs at least this many entries.
     */
    private int songCount;
	private AdView bannerAd;
	int songClickInterval;
	private KidozInterstitial kidozAd;
	private PhoneStateListener phoneStateListener;
	/**
	 * Shared by onNextClick and onPrevClick, so taps on both buttons count toward one interval:
	 * with an interval of 3, the taps next, prev, next show an ad on the third tap.
	 */
	int adCounter = 0;

	/**
	 * Any message shows the success toast; the wall button posts one 1600 ms later when the live
	 * wallpaper service is already running, instead of opening the chooser.
	 */
	Handler wallpaperHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Toast toast = Toast.makeText(PlaySholawat.this,getString(R.string.setwallsucces), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};

	Runnable updateRunnable;
	Handler handler;


	/**
	 * Stops, releases and nulls the player, so a second call does nothing; callers create a new
	 * player afterwards.
	 */
	private void stopMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Dims and disables Next on the last index; with 10 songs that is position 9. It is called
	 * after every change of position.
	 */
	private void updateNextButton() {
		if (position == songCount - 1) {
			nextButton.setAlpha(0.5f); // 0.5 = 50% transparansi
			nextButton.setClickable(false); // Nonaktifkan klik
		} else {
			nextButton.setAlpha(1.0f); // 1.0 = Full opacity (jelas)
			nextButton.setClickable(true); // Aktifkan klik
		}
	}
	private void updatePrevButton() {
		if (position == 0) {
			prevButton.setAlpha(0.5f); // Samarkan (setengah transparan)
			prevButton.setClickable(false); // Nonaktifkan klik
		} else {
			prevButton.setAlpha(1.0f); // Pastikan kembali ke opacity penuh
			prevButton.setClickable(true); // Aktifkan klik
		}
	}
	// =================== METODE UNTUK BACKGROUND KEN BURNS ===================
	private void loadBackground() {
		// If the asset can't be opened, the method returns before the listener is set and the
		// previous background stays on screen.
		bgView = findViewById(R.id.bgview);

		// Ambil gambar dari assets berdasarkan nama file di SongData
		AssetManager assetManager = getAssets();
		try {
			// imageNames holds asset paths, not resource ids, because they go to
			// AssetManager.open.
			InputStream is = assetManager.open(songData.imageNames[position]);
			Drawable drawable = Drawable.createFromStream(is, null);
			is.close();
			bgView.setImageDrawable(drawable);
		} catch (IOException e) {
			return;
		}

		// Atur efek Ken Burns
		bgView.setTransitionListener(new KenBurnsView.TransitionListener() {
			@Override
			public void onTransitionStart(com.flaviofaria.kenburnsview.Transition transition) {
			}

			@Override
			public void onTransitionEnd(com.flaviofaria.kenburnsview.Transition transition) {
			}

		});
	}
	// Metode untuk lagu selanjutnya
	private void nextSong() {
		// Position moves before the range check and before the buttons update, so the button
		// states match the new song. If the step leaves the range, the old player is still
		// released and nothing new plays.
		position++;
		updateNextButton();
		updatePrevButton();
		stopMediaPlayer();

		if (position >= 0 && position < songCount) {
			titleText.setText(songData.titles[position]);
			lyricText.setText(songData.lyricResIds[position]); // Update teks lirik
			lyricImage.setImageResource(songData.imageResIds[position]);

			// Load background baru
			loadBackground();

			// A new player per song. Its completion listener lets onSongCompleted continue with
			// this same player later.
			mediaPlayer = MediaPlayer.create
					(this, songData.musicResIds[position]);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onSongCompleted();
				}
			});
		}
	}


	// Metode untuk lagu sebelumnya
	private void prevSong() {
		// Mirror of nextSong stepping back one index; the same range check guards every array
		// access.
		position--;
		updateNextButton();
		updatePrevButton();
		stopMediaPlayer();

		if (position >= 0 && position < songCount) {
			titleText.setText(songData.titles[position]);
			lyricText.setText(songData.lyricResIds[position]);
			lyricImage.setImageResource(songData.imageResIds[position]);

			// Load background baru
			loadBackground();

			mediaPlayer = MediaPlayer.create(this, songData.musicResIds[position]);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onSongCompleted();
				}
			});
		}
	}

	//FUNGSI FUNGSI ADZ

	private void preloadInterstitial () {
		// Loads one interstitial up front for the network named by "load_inter_liriks_21"; any
		// other value loads nothing.
		String config = remoteConfig.getString("load_inter_liriks_21");

		switch (config) {
			case "admob":
				loadAdmobInterstitial();
				break;

			case "iron":
				IronSource.loadInterstitial();
				break;

			case "kidoz":
				kidozAd = new KidozInterstitial(this, KidozInterstitial.AD_TYPE.INTERSTITIAL);
				kidozAd.loadAd();
				break;

		}
	}


	// Reload Kidoz Interstitial Ad
	private void reloadKidozAd() {
		// Creates a new Kidoz interstitial instead of reloading the old one, so the listener set
		// in showKidozNextAd or showKidozPrevAd does not carry over to it.
		kidozAd = new KidozInterstitial(this, KidozInterstitial.AD_TYPE.INTERSTITIAL);
		kidozAd.loadAd();
	}

	private void showIronNextAd() {
		// Every failure or close callback below ends in nextSong, so the skip still happens when
		// no ad can be shown. A close or a successful show also starts loading the next ad.
		IronSource.showInterstitial();

		IronSource.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onInterstitialAdLoadFailed(IronSourceError error) {
				nextSong();
			}

			@Override
			public void onInterstitialAdShowFailed(IronSourceError error) {
				nextSong();
			}

			@Override
			public void onInterstitialAdClosed() {
				nextSong();
				IronSource.loadInterstitial(); // Reload IronSource Interstitial
			}

			@Override
			public void onInterstitialAdShowSucceeded() {
				IronSource.loadInterstitial();
			}

			@Override public void onInterstitialAdReady() {}
			@Override public void onInterstitialAdOpened() {}
			@Override public void onInterstitialAdClicked() {}
		});
	}

	private void showAdmobNextAd() {
		// With no interstitial loaded, the skip happens at once. When one is shown, this method
		// does not call nextSong itself.
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			nextSong();
		}
	}

	private void showKidozNextAd() {
		// If the ad is not loaded yet, it is loaded and shown once ready. The listener below
		// advances the song when the ad closes, on load failure or when no offer is returned.
		if (!kidozAd.isLoaded()) {
			// Try loading if not yet loaded
			kidozAd.loadAd();

		} else {
			kidozAd.show();

		}
		kidozAd.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
			@Override
			public void onReady() {
				kidozAd.show();
			}

			@Override
			public void onLoadFailed() {
				nextSong();
				reloadKidozAd();
			}

			@Override
			public void onOpened() {

			}

			@Override
			public void onClosed() {
				nextSong();
				reloadKidozAd();
			}

			@Override
			public void onNoOffers() {
				nextSong();
				reloadKidozAd();
			}
		});
	}

	// When "Next" is clicked: show an ad every songClickInterval clicks, else go to the next song
	private void onNextClick() {
		// Each click raises the counter, and every songClickInterval-th click shows an ad instead of
		// skipping directly. With 3 that is clicks 3, 6, 9 and so on. An unrecognized config value
		// makes the button do nothing. songClickInterval must not be zero, or the modulo throws.
		String adType = remoteConfig.getString("next_lirik_21");

		if (adType.equals("admob")) {
			if (++adCounter % songClickInterval == 0) {
				showAdmobNextAd();
			} else {
				nextSong();
			}

		} else if (adType.equals("iron")) {
			if (++adCounter % songClickInterval == 0) {
				showIronNextAd();
			} else {
				nextSong();
			}
		} else if (adType.equals("kidoz")) {
			if (++adCounter % songClickInterval == 0) {
				showKidozNextAd();
			} else {
				nextSong();
			}
		}
	}


	private void showIronPrevAd() {
		// Same flow as showIronNextAd, with every failure or close callback stepping back through
		// prevSong.
		IronSource.showInterstitial();

		IronSource.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onInterstitialAdLoadFailed(IronSourceError error) {
				prevSong();
			}

			@Override
			public void onInterstitialAdShowFailed(IronSourceError error) {
				prevSong();
			}

			@Override
			public void onInterstitialAdClosed() {
				prevSong();
				IronSource.loadInterstitial(); // Reload IronSource Interstitial
			}

			@Override
			public void onInterstitialAdShowSucceeded() {
				IronSource.loadInterstitial();
			}

			@Override public void onInterstitialAdReady() {}
			@Override public void onInterstitialAdOpened() {}
			@Override public void onInterstitialAdClicked() {}
		});
	}

	private void showAdmobPrevAd() {
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			prevSong();
		}
	}

	private void showKidozPrevAd() {
		// Same load-or-show logic as showKidozNextAd; each ending callback calls prevSong before a
		// new ad is created.
		if (!kidozAd.isLoaded()) {
			// Try loading if not yet loaded
			kidozAd.loadAd();

		} else {
			kidozAd.show();

		}
		kidozAd.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
			@Override
			public void onReady() {
				kidozAd.show();
			}

			@Override
			public void onLoadFailed() {
				prevSong();
				reloadKidozAd();
			}

			@Override
			public void onOpened() {

			}

			@Override
			public void onClosed() {
				prevSong();
				reloadKidozAd();
			}

			@Override
			public void onNoOffers() {
				prevSong();
				reloadKidozAd();
			}
		});
	}

	// When "Prev" is clicked: show an ad every songClickInterval clicks, else go to the previous song
	private void onPrevClick() {
		// Uses its own key, "prev_lirik_21", so the Prev button can use a different network from
		// Next. With the same interval rule, every songClickInterval-th tap shows an ad, and an
		// unrecognized value leaves the tap without effect.
		String adType = remoteConfig.getString("prev_lirik_21");

		if (adType.equals("admob")) {
			if (++adCounter % songClickInterval == 0) {
				showAdmobPrevAd();
			} else {
				prevSong();
			}

		} else if (adType.equals("iron")) {
			if (++adCounter % songClickInterval == 0) {
				showIronPrevAd();
			} else {
				prevSong();
			}
		} else if (adType.equals("kidoz")) {
			if (++adCounter % songClickInterval == 0) {
				showKidozPrevAd();
			} else {
				prevSong();
			}
		}
	}

	@Override
	public void onPause() {
		if (bannerAd != null) {
			bannerAd.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		handler.removeCallbacks(updateRunnable);
		super.onResume();
		if(bannerAd!=null)
			bannerAd.resume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Has to come before setContentView, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lirik_sholawat);

		// Remote config is set up before the first read, which happens at songClickInterval and
		// preloadInterstitial further down.
		setupRemoteConfig();
		fetchRemoteConfig();
		
		appContext = getApplicationContext();

		// Requires the launching intent to carry extras; getExtras returns null when there are
		// none.
		position = getIntent().getExtras().getInt("position");

		songCount = songData.musicResIds.length;

		lyricImage = (ImageView) findViewById(R.id.imgSyair);
		playPauseButton = (ImageView) findViewById(R.id.playpause);
		nextButton = (ImageView) findViewById(R.id.nextBtn);
		prevButton = (ImageView) findViewById(R.id.prevBtn);
		wallButton = (ImageView) findViewById(R.id.wallBtn);
		lirikButton = (ImageView) findViewById(R.id.lirikBtn);
		titleText = (TextView) findViewById(R.id.titleSong);
		lyricText = (TextView) findViewById(R.id.lyricText); // ID TextView lirik

		titleText.setText(songData.titles[position]);
		lyricText.setText(songData.lyricResIds[position]); // Load lirik dari resId

		loadingBar = (ProgressBar) findViewById(R.id.loading);
		mainLayout = (LinearLayout) findViewById(R.id.mainUI);

		playPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		wallButton.setOnClickListener(this);
		lirikButton.setOnClickListener(this);

		lyricImage.setImageResource(songData.imageResIds[position]);

		// Inisialisasi KenBurnsView
		bgView = findViewById(R.id.bgview);

		// Ambil gambar dari assets
		AssetManager assetManager = getAssets();
		// An IOException here returns from onCreate, before the player, call listener, tap
		// interval, banner and interstitial are set up.
		try {
			InputStream is = assetManager.open(songData.imageNames[position]);
			Drawable drawable = Drawable.createFromStream(is, null);
			is.close();
			bgView.setImageDrawable(drawable);
		} catch (IOException e) {
			return;
		}

		// Setup efek Ken Burns
		bgView.setTransitionListener(new KenBurnsView.TransitionListener() {
			@Override
			public void onTransitionStart(com.flaviofaria.kenburnsview.Transition transition) {
			}

			@Override
			public void onTransitionEnd(com.flaviofaria.kenburnsview.Transition transition) {
			}
		});

		handler = new Handler();

		// A freshly created player is not playing yet, so the first branch runs: playback starts
		// and the button shows the pause image.
		mediaPlayer = MediaPlayer.create(getApplicationContext(),
				songData.musicResIds[position]);
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			playPauseButton.setImageResource(R.drawable.pause_btn);
		} else {
			mediaPlayer.pause();
			playPauseButton.setImageResource(R.drawable.play_btn);
		}

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onSongCompleted();
			}
		});

		mainLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only the ringing state pauses playback. Other call states are ignored and playback is
		// not resumed, so the user taps play again.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							playPauseButton.setImageResource(R.drawable.play_btn);
						}
						break;
				}
			}
		};
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Integer.parseInt throws NumberFormatException unless "klik_lagu" holds a number. A value
		// of zero makes the modulo in the tap handlers throw.
		songClickInterval = Integer.parseInt(remoteConfig.getString("klik_lagu"));

		// Sets the button states for the starting song; opening on index 0, for example, dims
		// Prev.
		updateNextButton();
		updatePrevButton();
		loadBanner();
		preloadInterstitial();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// ================ UPDATE NAMA GAMBAR UNTUK WALLPAPER =====================
			case R.id.wallBtn:
				// The current song's asset name is stored before branching. If LiveWallService
				// reports it is running, only the delayed toast follows; otherwise the live
				// wallpaper screen opens for this package's LiveWallService component.
				wallpaperName = songData.imageNames[position]; // Gunakan imageNames
				if (LiveWallService.isRunning) {
					wallpaperHandler.sendEmptyMessageDelayed(0, 1600);
				} else {
					setLiveWallpaper(this, getPackageName(), getPackageName()
							+ ".LiveWallService");
				}
				break;

			case R.id.playpause:

				// Toggles on the player's actual state, not on the icon shown.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playPauseButton.setImageResource(R.drawable.play_btn);
				} else {
					mediaPlayer.start();
					playPauseButton.setImageResource(R.drawable.pause_btn);
				}
				break;

			case R.id.nextBtn:
				onNextClick(); // Panggil fungsi klik dengan iklan
				break;

			case R.id.prevBtn:
				onPrevClick(); // Panggil fungsi klik dengan iklan
				break;


			case R.id.lirikBtn:
				// Both views are hidden only when both are visible; any mixed state shows both
				// again.
				if (lyricImage.getVisibility() == View.VISIBLE &&
						lyricText.getVisibility() == View.VISIBLE) {
					lyricImage.setVisibility(View.GONE);
					lyricText.setVisibility(View.GONE);
					lirikButton.setImageResource(R.drawable.lirikon);

				} else {
					lyricImage.setVisibility(View.VISIBLE);
					lyricText.setVisibility(View.VISIBLE);
					lirikButton.setImageResource(R.drawable.lirikoff);
				}
				break;
		}
	}

	/**
	 * Below API 16 only the generic live wallpaper chooser opens, with nothing preselected. From
	 * API 16 the change screen opens with applicationName and className as the wallpaper
	 * component. Any exception from startActivity is swallowed.
	 */
	public void setLiveWallpaper(Activity activity, String applicationName, String className){
		Intent intent = null;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}else{
			// API 16 and above
			intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(applicationName, className));
		}
		try {
			activity.startActivity(intent);
		}
		catch(Exception e){
			// Live wallpaper screen could not be opened
		}
	}

	@Override
	protected void onDestroy() {
		// Destroy ironsource banner ads
		if (adSdk.equals("iron")) {
			IronSource.destroyBanner(ironBanner);
		}

		// LISTEN_NONE unregisters the call state listener, so it no longer calls into this
		// destroyed activity.
		handler.removeCallbacks(updateRunnable);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// The player is released here whether it is playing or paused.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Destroy ironsource banner ads
		if (adSdk.equals("iron")) {
			IronSource.destroyBanner(ironBanner);
		}

		super.onBackPressed();
		handler.removeCallbacks(updateRunnable);
	}


	public void onSongCompleted() {
		// Pindahkan ke lagu berikutnya
		position = (position + 1) % songCount;
		updateNextButton();
		updatePrevButton();

		// Putar lagu
		AssetFileDescriptor afd = appContext.getResources()
				.openRawResourceFd(songData.musicResIds[position]);

		try {
			// Reuses the player that just completed. reset returns it to the idle state that
			// setDataSource needs, and prepare loads synchronously before start.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getDeclaredLength());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			// Each of these failures is only logged. Position has already advanced, so the views
			// below still switch to the new song.
			Log.e(TAG, "Unable to play audio queue do to exception: "
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Unable to play audio queue do to exception: "
					+ e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, "Unable to play audio queue do to exception: "
					+ e.getMessage(), e);
		} finally {
			try {
				// The descriptor is closed whether or not playback started.
				afd.close();
			} catch (IOException e) {
			}
		}

		// Update UI jika tidak dalam mode suppress
		if (!suppressUi) {
			titleText.setText(songData.titles[position]);
			lyricText.setText(songData.lyricResIds[position]); // Update lirik
			lyricImage.setImageResource(songData.imageResIds[position]);
			loadBackground(); // Update background untuk lagu baru
		}
	}
}
