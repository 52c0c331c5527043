/*
 * Stand-in for EnchantedViewPager (com.tiagosantos:enchantedviewpager, not served here), written
 * from the app's callers: a ViewPager whose pages beside the current one are shown smaller
 * (useScale()) and faded (useAlpha()).
 */
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    private static final float SIDE_SCALE = 0.85f;
    private static final float SIDE_ALPHA = 0.5f;

    private boolean scale, alpha;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                float size = scale ? 1f - offset * (1f - SIDE_SCALE) : 1f;
                page.setScaleX(size);
                page.setScaleY(size);
                page.setAlpha(alpha ? 1f - offset * (1f - SIDE_ALPHA) : 1f);
            }
        });
    }

    /** Side pages shown smaller. */
    public void useScale() {
        scale = true;
    }

    /** Side pages shown faded. */
    public void useAlpha() {
        alpha = true;
    }
}
