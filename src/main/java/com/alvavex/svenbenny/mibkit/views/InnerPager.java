package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A horizontal pager inside a slide. DeckViewPager hands it the touches over it and lets it keep
 * them while dragging is set, that is while the user drags it sideways.
 */
public class InnerPager extends ViewPager {
    public boolean dragging;

    public InnerPager(Context context) {
        this(context, null);
    }

    public InnerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                dragging = state == SCROLL_STATE_DRAGGING;
            }
        });
    }
}
