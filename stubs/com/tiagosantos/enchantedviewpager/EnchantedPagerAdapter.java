/*
 * Stand-in for EnchantedViewPager's adapter (com.tiagosantos:enchantedviewpager, not served here),
 * written from the app's callers: a PagerAdapter over a list of items.
 */
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class EnchantedPagerAdapter extends PagerAdapter {

    protected List<?> items;

    public EnchantedPagerAdapter(List<?> items) {
        this.items = items;
    }
}
