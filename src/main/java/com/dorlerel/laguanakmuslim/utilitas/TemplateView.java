package com.dorlerel.laguanakmuslim.utilitas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The slot a native ad is shown in; hidden until an ad is set.
 */
public class TemplateView extends FrameLayout {

    private AdStyle styles;
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden, so an empty slot takes no space until setNativeAd gets an ad.
        setVisibility(GONE);
    }

    public void setStyles(AdStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // A null ad hides the slot again.
        setVisibility(nativeAd == null ? GONE : VISIBLE);
    }
}
