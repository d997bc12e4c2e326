package com.alvavex.svenbenny.mibkit.model;

import android.view.View;

import com.alvavex.svenbenny.mibkit.events.LongPressEvent;

import de.greenrobot.event.EventBus;

/**
 * A long press on a clickable area counts as a long press on the page: it posts LongPressEvent
 * instead of running the area's action.
 */
class ClickableAreaLongClickListener implements View.OnLongClickListener {
    /**
     * The area is not needed: every area's long press means the same.
     */
    ClickableAreaLongClickListener(ClickableArea area) {
    }

    @Override
    public boolean onLongClick(View v) {
        EventBus.getDefault().post(new LongPressEvent());
        return true;
    }
}
