/*
 * Reads and writes the online part's settings in the private SharedPreferences file "online". A
 * fresh install gets first_time true, empty email and password, and auto_login and downloads
 * false. Every setter stores its change with apply(), which returns before the change reaches
 * disk.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The online part's stored settings: the first-launch flag, the login, auto-login and downloads.
 */
public class PrefsHelper {

    private SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("online", Context.MODE_PRIVATE);
    }

    public Boolean getIsFirstTime() {
        return prefs.getBoolean("first_time", true);
    }

    public void setIsFirstTime(Boolean firstTime) {
        prefs.edit().putBoolean("first_time", firstTime).apply();
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    /**
     * Both keys are written in one edit; ServerHelper.clickLogin passes two empty strings to
     * forget the login.
     */
    public void setLogin(String email, String password) {
        prefs.edit().putString("email", email).putString("password", password).apply();
    }

    public Boolean getIsAutoLogin() {
        return prefs.getBoolean("auto_login", false);
    }

    public void setIsAutoLogin(Boolean autoLogin) {
        prefs.edit().putBoolean("auto_login", autoLogin).apply();
    }

    /** Whether songs may be downloaded (AppConfig.downloadsEnabled). */
    public Boolean getIsDownloads() {
        return prefs.getBoolean("downloads", false);
    }

    public void setIsDownloads(Boolean downloads) {
        prefs.edit().putBoolean("downloads", downloads).apply();
    }
}
