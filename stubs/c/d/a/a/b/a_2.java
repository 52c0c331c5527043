/*
 * Stand-in for the Open Measurement SDK (obfuscated names as the app calls them; not served here):
 * activation and ad sessions that keep their own state and measure nothing.
 */
package c.d.a.a.b;

import android.content.Context;

/** The SDK's entry point: a(context) activates it, b() tells whether it is active. */
public class a_2 {

    private static boolean active;

    public static void a(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean b() {
        return active;
    }
}
