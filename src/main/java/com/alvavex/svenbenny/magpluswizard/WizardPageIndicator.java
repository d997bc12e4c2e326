/*
 * Draws one dot per wizard page across the view's width, each centred in an equal slot. The three
 * setters store the page count, the current page and whether that page is complete, then
 * invalidate so that onDraw repaints from those fields.
 */
package com.alvavex.svenbenny.magpluswizard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per wizard page: pages passed are dark, the current page is the accent colour
 * (a ring until the page is completed) and the pages to come are light.
 */
public class WizardPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;
    private boolean currentCompleted;

    public WizardPageIndicator(Context context) {
        super(context);
    }

    public WizardPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public void setCurrentCompleted(boolean currentCompleted) {
        this.currentCompleted = currentCompleted;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages there is nothing to draw, and the step below would divide by zero.
        if (pageCount == 0) {
            return;
        }
        float step = getWidth() / (float) pageCount;
        // The radius is a quarter of the smaller of slot width and view height, so each dot fits
        // its slot with room around it; for example, width 300, height 40 and 3 pages give step
        // 100 and radius 10.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i < currentPage ? Color.DKGRAY : i == currentPage ? 0xFF1B3A6B : Color.LTGRAY);
            paint.setStyle(i == currentPage && !currentCompleted ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setStrokeWidth(radius / 3f);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
