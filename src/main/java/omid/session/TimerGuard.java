/*
 * Defers work until a lock deadline passes. The deadline is measured on elapsedRealtime, which
 * ignores wall-clock changes.
 */
package omid.session;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kidoz.sdk.api.general.utils.SDKLogger;

public class TimerGuard {

    public static final String TAG = "g";

    private long lockedUntil = 0L;

    public void lock(long ms) {
        // Each call replaces the previous deadline, even with a shorter one.
        this.lockedUntil = SystemClock.elapsedRealtime() + ms;
        SDKLogger.printDebugLog(TAG,"TimerGuard: lock till: " + this.lockedUntil);
    }

    public void runWhenUnlocked(Runnable runnable) {
        long now = SystemClock.elapsedRealtime();

        long wait = 0L;
        if (now < lockedUntil) {
            wait = lockedUntil - now;
        }

        SDKLogger.printDebugLog(TAG,"TimerGuard: wait for: " + wait);
        Looper mainLooper = Looper.getMainLooper();
        // The runnable always runs on the main thread. With no lock, wait is 0, so the runnable is
        // still posted rather than run inline.
        new Handler(mainLooper).postDelayed(runnable, wait);
    }

}
