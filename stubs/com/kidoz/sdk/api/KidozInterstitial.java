/*
 * Stand-in for the Kidoz ads SDK (not served here, and its ad server cannot be reached): every
 * load reports that no ad is available.
 */
package com.kidoz.sdk.api;

import android.app.Activity;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public class KidozInterstitial extends BaseInterstitial {

    public enum AD_TYPE { INTERSTITIAL }

    public KidozInterstitial(Activity activity, AD_TYPE type) {
    }
}
