/*
 * Stand-in for the irbottomnavigation library (not served): one tab of the bottom bar, a name
 * and an icon drawable.
 */
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
