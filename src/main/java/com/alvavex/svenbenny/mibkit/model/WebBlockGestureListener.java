package com.alvavex.svenbenny.mibkit.model;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * Keeps the pagers around a web block from taking a drag while the web page can still scroll that
 * way, so the page scrolls first.
 */
class WebBlockGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final WebBlock webBlock;

    WebBlockGestureListener(WebBlock webBlock) {
        this.webBlock = webBlock;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ViewParent parent = this.webBlock.webView.getParent();
        if (parent != null) {
            boolean canScroll = Math.abs(distanceY) > Math.abs(distanceX)
                    ? this.webBlock.webView.canScrollVertically(distanceY > 0 ? 1 : -1)
                    : this.webBlock.webView.canScrollHorizontally(distanceX > 0 ? 1 : -1);
            parent.requestDisallowInterceptTouchEvent(canScroll);
        }
        return false;
    }
}
