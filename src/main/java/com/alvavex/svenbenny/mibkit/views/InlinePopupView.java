package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The container of an inline popup block on its page. A tap that reaches it (not one of its
 * clickable areas) closes it; a popup:// link opens it again.
 */
public class InlinePopupView extends FrameLayout {

    public InlinePopupView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setVisibility(GONE);
        }
        return true;
    }
}
