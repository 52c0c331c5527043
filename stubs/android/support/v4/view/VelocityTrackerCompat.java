/*
 * Stand-in for the old support library's VelocityTrackerCompat (no registry here serves it), with just the
 * members SlidingUpPanel 3.4.0's classes call, delegating to the framework.
 */
package android.support.v4.view;

import android.view.VelocityTracker;

public class VelocityTrackerCompat {

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
