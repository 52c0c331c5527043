/*
 * Stand-in for the Open Measurement SDK (not served here): activation and ad sessions that keep
 * their own state and measure nothing.
 */
package com.iab.omid.library.kidoznet;

import android.content.Context;

/** The SDK's entry point. */
public class Omid {

    private static boolean active;

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
