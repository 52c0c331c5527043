/*
 * Stand-in for the mini equalizer library's EqualizerView (not served by any registry here),
 * written from its callers: three bars that bounce while animating; animateBars() starts the
 * animation, stopBars() stops it.
 */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {

    private final Paint paint = new Paint();
    private boolean animating;
    private long start;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }


    // starts the bars
    public void animateBars() {
        animating = true;
        start = System.currentTimeMillis();
        invalidate();
    }

    // stops the bars
    public void stopBars() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        long t = System.currentTimeMillis() - start;
        for (int i = 0; i < 3; i++) {
            float level = animating ? 0.2f + 0.8f * (float) Math.abs(Math.sin((t + i * 300) / 250.0)) : 0.3f;
            float left = barWidth * (2 * i);
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        if (animating) {
            postInvalidateDelayed(50);
        }
    }
}
