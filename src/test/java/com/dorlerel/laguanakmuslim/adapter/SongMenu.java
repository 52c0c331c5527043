package com.dorlerel.laguanakmuslim.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

/** A user's hand on song lists: taps a row's view, opens its menu and picks from the menu shown. */
public class SongMenu {

    /** Clicks the view with the given id in the row at position of a laid-out list. */
    public static void tap(RecyclerView list, int position, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** The list of the popup menu last shown. */
    public static ListView shown() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    /** The shown menu's item with that id, or null when it is not shown. */
    public static MenuItem item(int id) {
        ListView list = shown();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                return (MenuItem) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    public static void choose(int id) {
        ListView list = shown();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }
}
