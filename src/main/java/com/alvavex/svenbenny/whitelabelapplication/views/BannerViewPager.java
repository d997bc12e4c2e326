/*
 * A ViewPager that tells a BannerListener about touches on it: rotation pauses when a finger goes
 * down and resumes when the gesture ends or is cancelled. Every event then goes on to the normal
 * pager handling.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that pauses the automatic rotation while it is touched and resumes it afterwards.
 */
public class BannerViewPager extends ViewPager {
    private BannerListener listener;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Runs before the pager's own handling, so swiping between banners still works; with no
     * listener set it only forwards the event. A second finger arrives as ACTION_POINTER_DOWN and
     * falls to the default case, so it does not pause again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.pauseBannerRotation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.resumeBannerRotation();
                break;
            default:
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
