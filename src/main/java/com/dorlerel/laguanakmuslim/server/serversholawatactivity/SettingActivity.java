/*
 * Binds each checkbox and seek bar to a preference that is written the moment it changes; there is
 * no save step. Auto-login and downloads go through PrefsHelper. The downloads box also sets
 * AppConfig.downloadsEnabled, so running code sees the change without rereading preferences. The
 * wallpaper settings use two helpers that show the stored value, or the given default, and write
 * back on every change.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PrefsHelper;

/**
 * Auto-login, downloads, and the live wallpaper's preferences (libGDX's Preferences "" are the
 * SharedPreferences named ""), with the defaults the wallpaper reads them with.
 */
public class SettingActivity extends AppCompatActivity {

    SharedPreferences wallpaperPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_setting);
        final PrefsHelper prefs = new PrefsHelper(this);
        // wallpaperPrefs must be assigned before bindFlag and bindLevel run, because both read it.
        wallpaperPrefs = getSharedPreferences("", MODE_PRIVATE);

        CheckBox autoLogin = findViewById(R.id.cb_auto_login);
        autoLogin.setChecked(prefs.getIsAutoLogin());
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setIsAutoLogin(checked);
            }
        });
        CheckBox downloads = findViewById(R.id.cb_downloads);
        downloads.setChecked(prefs.getIsDownloads());
        downloads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setIsDownloads(checked);
                AppConfig.downloadsEnabled = checked;
            }
        });
        // Defaults: background movement off; particles and particle movement on.
        bindFlag(R.id.cb_bg_move, "isBgMoveS", false);
        bindFlag(R.id.cb_particles, "isHaveParS", true);
        bindFlag(R.id.cb_particles_move, "isParMoveS", true);
        // When nothing is stored, each seek bar starts at 1; its range comes from the layout.
        bindLevel(R.id.sb_particle_num, "particleNumS", 1);
        bindLevel(R.id.sb_particle_size, "particleSizeS", 1);
        bindLevel(R.id.sb_particle_speed, "particleSpeedS", 1);
    }

    private void bindFlag(int id, final String key, boolean defaultValue) {
        CheckBox box = findViewById(id);
        box.setChecked(wallpaperPrefs.getBoolean(key, defaultValue));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply() writes in the background, so ticking a box does not block the UI thread;
                // each toggle is one write.
                wallpaperPrefs.edit().putBoolean(key, checked).apply();
            }
        });
    }

    private void bindLevel(int id, final String key, int defaultValue) {
        SeekBar bar = findViewById(id);
        // The listener is attached after setProgress, so showing the stored value writes nothing
        // back.
        bar.setProgress(wallpaperPrefs.getInt(key, defaultValue));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of a drag writes once, whatever fromUser is, and the last step is the
                // value kept.
                wallpaperPrefs.edit().putInt(key, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
