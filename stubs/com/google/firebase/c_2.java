/*
 * Stand-in for the Firebase app entry point (not served by any registry here): it only keeps the
 * application context that Remote Config's stand-in reads its defaults with.
 */
package com.google.firebase;

import android.content.Context;

public class c_2 {

    private static Context context;

    /** Initializes the default app; later calls keep the first context. */
    public static c_2 m(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
        return new c_2();
    }

    public static Context context() {
        if (context == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return context;
    }
}
