package com.alvavex.svenbenny.mibkit.utils;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.model.HotZone;

import java.util.EnumSet;

/**
 * Finds what a touch lands on: views by class, the drawn part of an image, and the hot zones at
 * the page edges. Touches are compared in screen coordinates, so any view's event will do.
 */
public final class HitTester {
    /**
     * Depth of a hot zone along the page edge, in issue pixels (scaled with the page).
     */
    public static final float HOT_ZONE_SIZE = 96f;

    /**
     * The topmost visible view of the given class under the touch, searched below root; null if
     * none (or no root).
     */
    public static <T extends View> T findTouchedView(ViewGroup root, MotionEvent event, Class<T> type) {
        if (root == null) {
            return null;
        }
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || !isUnder(child, event)) {
                continue;
            }
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findTouchedView((ViewGroup) child, event, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether the touch lands on the view; for an image view, on the part its image covers.
     */
    public static boolean hitTest(View view, MotionEvent event) {
        if (!isUnder(view, event)) {
            return false;
        }
        if (!(view instanceof ImageView)) {
            return true;
        }
        ImageView imageView = (ImageView) view;
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float[] point = {event.getRawX() - location[0] - view.getPaddingLeft(), event.getRawY() - location[1] - view.getPaddingTop()};
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return drawable.getBounds().contains((int) point[0], (int) point[1]);
    }

    /**
     * The hot zone of a tap on the deck: the band of the given depth inside the page area (the
     * display less the issue border, or the whole display for a compact issue); null elsewhere.
     */
    public static HotZone getHotZone(MotionEvent event, DisplayMetrics metrics, float margin, IssueBorder border, boolean compact) {
        if (compact || border == null) {
            return zoneAt(event, 0, 0, metrics.widthPixels, metrics.heightPixels, margin);
        }
        return zoneAt(event, border.left, border.top, metrics.widthPixels - border.right, metrics.heightPixels - border.bottom, margin);
    }

    /**
     * The hot zone of a tap on a page view shown at pageScale, if that zone is enabled (every zone
     * is when zones is null); null elsewhere.
     */
    public static HotZone findHotZone(MotionEvent event, DisplayMetrics metrics, EnumSet<HotZone> zones, View pageView, float pageScale) {
        int[] location = new int[2];
        pageView.getLocationOnScreen(location);
        HotZone zone = zoneAt(event, Math.max(0, location[0]), Math.max(0, location[1]),
                Math.min(metrics.widthPixels, location[0] + pageView.getWidth()),
                Math.min(metrics.heightPixels, location[1] + pageView.getHeight()), HOT_ZONE_SIZE * pageScale);
        return zone == null || zones == null || zones.contains(zone) ? zone : null;
    }

    private static HotZone zoneAt(MotionEvent event, int left, int top, int right, int bottom, float margin) {
        float x = event.getRawX();
        float y = event.getRawY();
        if (x < left || x > right || y < top || y > bottom) {
            return null;
        }
        if (x < left + margin) {
            return HotZone.LEFT;
        }
        if (x > right - margin) {
            return HotZone.RIGHT;
        }
        if (y < top + margin) {
            return HotZone.TOP;
        }
        if (y > bottom - margin) {
            return HotZone.BOTTOM;
        }
        return null;
    }

    private static boolean isUnder(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }
}
