/*
 * Stand-in for the Kidoz ads SDK (not served here, and its ad server cannot be reached): every
 * load reports that no ad is available.
 */
package com.kidoz.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.kidoz.sdk.api.general.utils.SDKLogger;
import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

public class KidozSDK {

    private static SDKEventListener listener;

    public static void setLoggingEnabled(boolean enabled) {
        SDKLogger.enabled = enabled;
    }

    public static void setSDKListener(SDKEventListener sdkListener) {
        listener = sdkListener;
    }

    /** Nothing to initialize against here: the listener hears that init failed. */
    public static void initialize(Context context, String publisherId, String token) {
        if (listener != null) listener.onInitError("Kidoz is not available");
    }

    public static KidozBannerView getKidozBanner(Activity activity) {
        return new KidozBannerView(activity);
    }
}
