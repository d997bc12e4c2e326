package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;

/**
 * Runs a clickable area's action when its view is tapped.
 */
class ClickableAreaClickListener implements View.OnClickListener {
    private final ClickableArea area;
    private final Context context;

    ClickableAreaClickListener(ClickableArea area, Context context) {
        this.area = area;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        this.area.handleClick(this.context);
    }
}
