/*
 * A RotateAnimation that can freeze at its current angle. While paused, each frame moves the start
 * time forward so the elapsed time stays fixed. Resuming leaves the start time where it was
 * shifted, so the rotation carries on from the same angle.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {
    private long pauseOffset = 0L;
    private boolean paused = false;

    public PausableRotateAnimation(float fromDegrees, float toDegrees,
                                   int pivotXType, float pivotXValue, int pivotYType,
                                   float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType,
                pivotYValue);
    }

    public void pause() {
        // Clearing the offset makes the next frame record a fresh elapsed time, even after earlier
        // pauses.
        pauseOffset = 0L;
        paused = true;
    }


    public void resume() {
        paused = false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // Started at 1000 and paused at frame time 4000, the offset is 3000. At frame 5000 the
        // start is set to 2000, so the elapsed time stays 3000 and the angle doesn't change.
        if (paused && pauseOffset == 0) {
            pauseOffset = currentTime - getStartTime();
        }

        if (paused) {
            setStartTime(currentTime - pauseOffset);
        }

        return super.getTransformation(currentTime, outTransformation);
    }
}
