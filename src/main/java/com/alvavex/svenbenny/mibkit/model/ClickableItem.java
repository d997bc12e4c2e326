package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;

/**
 * The transparent view of a clickable area; its label is the content description.
 */
public class ClickableItem extends View {

    public ClickableItem(ClickableArea area, Context context) {
        super(context);
        setContentDescription(area.label);
    }
}
