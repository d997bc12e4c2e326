package com.alvavex.svenbenny.mibkit.model;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a web block's touches to its gesture detector and leaves them to the web view.
 */
class WebBlockTouchListener implements View.OnTouchListener {
    private final WebBlock webBlock;

    WebBlockTouchListener(WebBlock webBlock) {
        this.webBlock = webBlock;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.webBlock.gestureDetector.onTouchEvent(event);
        return false;
    }
}
