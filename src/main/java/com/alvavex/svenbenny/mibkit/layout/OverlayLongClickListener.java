package com.alvavex.svenbenny.mibkit.layout;

import android.view.View;

import com.alvavex.svenbenny.mibkit.views.OverlayView;

/**
 * A long press on a pan/zoom image takes it back to its starting focus.
 */
class OverlayLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        ((OverlayView) view).resetFocus();
        return true;
    }
}
