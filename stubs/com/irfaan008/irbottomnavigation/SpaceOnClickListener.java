/*
 * Stand-in for the irbottomnavigation library (not served): onItemClick when a tab was chosen,
 * onItemReselected when the chosen tab was tapped again.
 */
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
