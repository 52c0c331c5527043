package com.dorlerel.laguanakmuslim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The native ad's place in the exit dialog; hidden until an ad is set.
 */
public class BSNative extends FrameLayout {
    private NativeAd nativeAd;

    /**
     * Only this two-argument constructor is defined, so the view must be built with an
     * AttributeSet.
     */
    public BSNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the ad and shows the view; nothing in this class hides it again.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        setVisibility(VISIBLE);
    }
}
