package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An image that can be panned and pinch-zoomed between a minimum and a maximum zoom. Zoom 1 shows
 * the image covering the view; it starts at the focus set by setFocus (zoom and the view point to
 * centre), applied once the image and the view size are known.
 */
public class OverlayView extends ImageView {
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float minZoom = 1f;
    private float maxZoom = 1f;
    private float zoom = 1f;
    private float translateX;
    private float translateY;
    private boolean focusSet;
    private float focusZoom;
    private float focusX;
    private float focusY;

    public OverlayView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                translateX -= distanceX;
                translateY -= distanceY;
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Starts the view at the given zoom (kept within the limits) with the view point x, y of the
     * covering image in the centre.
     */
    public void setFocus(float zoom, float x, float y) {
        focusZoom = zoom;
        focusX = x;
        focusY = y;
        focusSet = true;
        resetFocus();
    }

    /**
     * Returns to the zoom and centre given by setFocus.
     */
    public void resetFocus() {
        Drawable drawable = getDrawable();
        if (!focusSet || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        zoom = Math.max(minZoom, Math.min(focusZoom, maxZoom));
        translateX = getWidth() / 2f - focusX * zoom;
        translateY = getHeight() / 2f - focusY * zoom;
        applyMatrix();
    }

    /**
     * Zooms in to the maximum around the centre, or back out to the minimum once there.
     */
    public void toggleZoom() {
        zoomTo(zoom < maxZoom ? maxZoom : minZoom, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms to newZoom (kept within the limits), keeping the image point under px, py in place.
     */
    private void zoomTo(float newZoom, float px, float py) {
        newZoom = Math.max(minZoom, Math.min(newZoom, maxZoom));
        float ratio = newZoom / zoom;
        zoom = newZoom;
        translateX = px - (px - translateX) * ratio;
        translateY = py - (py - translateY) * ratio;
        applyMatrix();
    }

    /** View pixels per image pixel at zoom 1, where the image covers the view. */
    private float coverScale(Drawable drawable) {
        return Math.max(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0) {
            return;
        }
        float scale = zoom * coverScale(drawable);
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        // The image keeps covering the view, or stays centred on an axis where it is smaller
        translateX = width <= getWidth() ? (getWidth() - width) / 2f : Math.max(getWidth() - width, Math.min(translateX, 0));
        translateY = height <= getHeight() ? (getHeight() - height) / 2f : Math.max(getHeight() - height, Math.min(translateY, 0));
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(translateX, translateY);
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && zoom > minZoom) {
            // A zoomed image pans, so its parents must not take the drag
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
