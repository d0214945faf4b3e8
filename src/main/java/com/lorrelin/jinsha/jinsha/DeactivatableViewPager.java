package com.lorrelin.jinsha.jinsha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager the info, redeem and traffic layouts use. Nothing in the app turns its paging
 * off, so it pages like a plain ViewPager.
 */
public class DeactivatableViewPager extends ViewPager {

    public DeactivatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
