/*
 * Stand-in for the IronSource ads SDK (not served here, and its ad server cannot be reached):
 * every load and show reports that no ad is available.
 */
package com.ironsource.mediationsdk;

/** A banner size. */
public class ISBannerSize {

    /** The smart banner size. */
    public static final ISBannerSize SMART = new ISBannerSize();
}
