/*
 * Stand-in for the irbottomnavigation library (not served), written from its callers: a bottom
 * bar of tabs (icon and name) with a centre button in the middle; taps go to the
 * SpaceOnClickListener. initWithSaveInstanceState(bundle) takes the saved state (the chosen tab)
 * before the items come.
 */
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private final Button centreButton;
    private SpaceOnClickListener listener;
    private int current = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        centreButton = new Button(context);
        centreButton.setText("+");
        centreButton.setOnClickListener(v -> {
            if (listener != null) listener.onCentreButtonClick();
        });
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) current = savedInstanceState.getInt("currentItem", 0);
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        final int index = items.size() - 1;
        TextView tab = new TextView(getContext());
        tab.setText(item.name);
        tab.setGravity(Gravity.CENTER);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        tab.setOnClickListener(v -> changeCurrentItem(index));
        tabs.add(tab);
        // the centre button stays in the middle of the tabs
        removeAllViews();
        for (TextView t : tabs) {
            addView(t, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(centreButton, (tabs.size() + 1) / 2, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        paintTabs();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Chooses a tab as a tap on it does. */
    public void changeCurrentItem(int index) {
        boolean again = index == current;
        current = index;
        paintTabs();
        if (listener == null) return;
        if (again) listener.onItemReselected(index, items.get(index).name);
        else listener.onItemClick(index, items.get(index).name);
    }

    private void paintTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == current ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
        }
    }
}
