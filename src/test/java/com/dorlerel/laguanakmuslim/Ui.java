package com.dorlerel.laguanakmuslim;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A user's side of the online screens: waiting while they load, and tapping list rows. */
public class Ui {

    /**
     * Runs the main looper, moving the clock on a little each pass, until condition holds; the
     * app's requests run on their background threads meanwhile. Fails after 30 s (a loaded machine is slow).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit uses real time, because idling moves only Robolectric's clock.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass moves the shadow clock 20 ms, so delayed posts on the main thread come
            // due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen did not get there");
            // The real sleep gives the background request threads time to run.
            Thread.sleep(20);
        }
    }

    /** Waits until list shows count rows and returns it. */
    public static RecyclerView rows(View root, int listId, int count) throws InterruptedException {
        RecyclerView list = root.findViewById(listId);
        // The child count check waits for layout too, so tap() can find a row view.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    /** A finger's tap on the middle of the row at position. */
    public static void tap(RecyclerView list, int position) {
        // This is null for a row not laid out, so far rows are scrolled to and awaited first.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, so it reads as a tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers the touch posted.
        ShadowLooper.idleMainLooper();
    }
}
