/*
 * Stand-in for the Open Measurement SDK (obfuscated names as the app calls them; not served here):
 * activation and ad sessions that keep their own state and measure nothing.
 */
package c.d.a.a.b.d;

import android.view.View;

/** An ad session: c(view) registers the ad view, d() starts, b() finishes. */
public class a_2 {

    private boolean started;
    private boolean finished;

    private a_2() {
    }

    public static a_2 a(b_2 configuration, c_2 context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Session configuration and context are required");
        }
        return new a_2();
    }

    public void c(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Ad view is null");
        }
    }

    public void d() {
        if (!finished) started = true;
    }

    public void b() {
        if (started) finished = true;
    }
}
