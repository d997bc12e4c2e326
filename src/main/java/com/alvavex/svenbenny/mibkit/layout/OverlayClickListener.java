package com.alvavex.svenbenny.mibkit.layout;

import android.view.View;

import com.alvavex.svenbenny.mibkit.views.OverlayView;

/**
 * A tap on a pan/zoom image zooms it in to its maximum, or back out.
 */
class OverlayClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        ((OverlayView) view).toggleZoom();
    }
}
