/*
 * Stand-in for the Kidoz ads SDK (not served here, and its ad server cannot be reached): every
 * load reports that no ad is available.
 */
package com.kidoz.sdk.api.general.utils;

import android.util.Log;

/** The SDK's logger, writing to the Android log while logging is enabled. */
public class SDKLogger {

    public static boolean enabled = true;

    public static void printDebugLog(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void printWarningLog(String tag, String message) {
        if (enabled) Log.w(tag, message);
    }

    public static void printErrorLog(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }
}
