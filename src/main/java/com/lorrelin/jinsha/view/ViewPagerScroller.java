package com.lorrelin.jinsha.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager so each page change slides slowly, over one second.
 */
public class ViewPagerScroller extends Scroller {

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, 1000);
    }
}
