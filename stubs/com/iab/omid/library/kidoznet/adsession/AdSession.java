/*
 * Stand-in for the Open Measurement SDK (not served here): activation and ad sessions that keep
 * their own state and measure nothing.
 */
package com.iab.omid.library.kidoznet.adsession;

import android.view.View;

/** An ad session: registerAdView(view) registers the ad view, start() starts, finish() finishes. */
public class AdSession {

    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    /**
     * This works before Omid.activate here; the SDK throws IllegalStateException while it is not
     * active.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Session configuration and context are required");
        }
        return new AdSession();
    }

    public void registerAdView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Ad view is null");
        }
    }

    public void start() {
        if (!finished) started = true;
    }

    public void finish() {
        if (started) finished = true;
    }
}
