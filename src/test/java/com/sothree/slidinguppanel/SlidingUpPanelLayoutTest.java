package com.sothree.slidinguppanel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The panel runs on the support-library stand-ins in stubs/ (scroller, touch and view helpers). */
@RunWith(RobolectricTestRunner.class)
public class SlidingUpPanelLayoutTest {

    private static void settle(SlidingUpPanelLayout panel) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void thePanelOpensAndIsDraggedShut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingUpPanelLayout panel = new SlidingUpPanelLayout(activity);
        View drag = new View(activity);
        panel.addView(new View(activity));
        panel.addView(drag);
        panel.setDragView(drag);
        panel.setGravity(Gravity.BOTTOM);
        activity.setContentView(panel);
        shadowOf(Looper.getMainLooper()).idle();

        panel.setPanelState(PanelState.EXPANDED);
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());

        touch(panel, MotionEvent.ACTION_DOWN, 10);
        for (int y = 30; y < panel.getHeight(); y += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(panel, MotionEvent.ACTION_MOVE, y);
        }
        touch(panel, MotionEvent.ACTION_UP, panel.getHeight());
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
    }
}
