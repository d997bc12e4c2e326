package com.alvavex.svenbenny.magpluswizard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The wizard's pager: moved only by the wizard's buttons, never by swiping, and keeps every page
 * loaded so each keeps its state.
 */
public class WizardPager extends ViewPager {
    public WizardPager(Context context) {
        super(context);
    }

    public WizardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null) {
            setOffscreenPageLimit(Math.max(1, adapter.getCount()));
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
