package com.alvavex.svenbenny.mibkit.utils;

import android.util.DisplayMetrics;

/**
 * Scaling of issue layouts to the display, and view ids for element ids.
 */
public final class ScaleUtils {

    /**
     * The factor that fits a page of the issue's size on the display: 768x1024 on 1080x1920 gives
     * 1.40625 (the width limits).
     */
    public static float getScaleFactor(DisplayMetrics metrics, IssueSize issueSize) {
        return Math.min(metrics.widthPixels / (float) issueSize.width, metrics.heightPixels / (float) issueSize.height);
    }

    /**
     * A positive view id for an element id, above the small ids that pages use for their position.
     */
    public static int toViewId(String elementId) {
        return 0x10000000 | (elementId.hashCode() & 0x0fffffff);
    }
}
