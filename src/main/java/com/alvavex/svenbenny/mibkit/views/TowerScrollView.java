package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.model.ClickableItem;
import com.alvavex.svenbenny.mibkit.utils.HitTester;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;

/**
 * Scrolls the tower of a vertical. Its adapter builds the tower's blocks into its content view;
 * outside the table of contents, its touches also go to the page's gesture detector (hot zones,
 * long press), but for those that start on a link, which the link takes.
 */
public class TowerScrollView extends ScrollView {
    private int initialScrollY;
    private boolean tocOpen;
    private GestureDetector gestureDetector;
    private boolean onLink;

    public TowerScrollView(Context context) {
        super(context);
    }

    public TowerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the scroll position the tower opens at. The issue's page size, layout and guid are
     * those of the page frame around it, which its blocks are already scaled to.
     */
    public void configure(IssueSize issueSize, boolean compact, String issueGuid, float scrollY) {
        this.initialScrollY = (int) scrollY;
    }

    public void setTOC(boolean open) {
        tocOpen = open;
    }

    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
    }

    /**
     * Builds the adapter's blocks into the content view (the scroll view's child, added first).
     */
    public void setAdapter(TowerScrollAdapter adapter) {
        adapter.build((ViewGroup) getChildAt(0));
        if (initialScrollY > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, initialScrollY);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ClickableItem link = HitTester.findTouchedView(this, event, ClickableItem.class);
            onLink = link != null && link.isClickable();
        }
        if (gestureDetector != null && !tocOpen && !onLink) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
