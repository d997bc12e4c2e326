package com.alvavex.svenbenny.mibkit.utils;

import android.util.DisplayMetrics;

/**
 * The bands left around a page of the given size when it is centred on the display (whose metrics
 * are those of the current orientation).
 */
public class IssueBorder {
    public final int top;
    public final int bottom;
    public final int left;
    public final int right;

    public IssueBorder(DisplayMetrics metrics, int orientation, int height, int width) {
        this.top = Math.max(0, (metrics.heightPixels - height) / 2);
        this.bottom = Math.max(0, metrics.heightPixels - height - this.top);
        this.left = Math.max(0, (metrics.widthPixels - width) / 2);
        this.right = Math.max(0, metrics.widthPixels - width - this.left);
    }
}
