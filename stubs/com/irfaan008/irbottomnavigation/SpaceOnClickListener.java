/*
 * Stand-in for the irbottomnavigation library (not served), under the names its callers use:
 * a = a tab was chosen, c = the chosen tab was tapped again.
 */
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void a(int itemIndex, String itemName);

    void c(int itemIndex, String itemName);
}
