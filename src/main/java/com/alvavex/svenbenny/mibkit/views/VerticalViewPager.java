/*
 * Lays out the adapter's pages one below another and scrolls the view itself along Y, so a page's
 * top is its offset in client heights times the client height. populate instantiates missing pages
 * in position order and recomputes offsets and the scroll bounds; onMeasure calls it before sizing
 * each child. A vertical drag runs through performDrag; on release determineTargetPage picks a
 * page and smoothScrollTo settles there via the Scroller, stepped in computeScroll. Every scroll
 * step goes to pageScrolled, which feeds the listener and the page transformer; the first layout
 * jumps to curItem without animation.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A pager whose pages are stacked vertically: the support ViewPager's paging (adapter, drag,
 * fling, settle, page transformer, saved position) along the Y axis. Every page stays
 * instantiated and is the child at its position. Its state is open to DeckViewPager, which drives
 * timed transitions through the same fake-drag fields.
 */
public class VerticalViewPager extends ViewGroup {
    /**
     * Upper bound, in milliseconds, on any settle animation started by smoothScrollTo.
     */
    private static final int MAX_SETTLE_DURATION = 600;
    /**
     * In dp; scaled by density into flingDistance, the finger travel a release needs before its
     * velocity can pick the page.
     */
    private static final int MIN_DISTANCE_FOR_FLING = 25;
    /**
     * In dp per second; scaled into minimumVelocity, the speed a release needs to count as a
     * fling.
     */
    private static final int MIN_FLING_VELOCITY = 400;
    /**
     * Value of activePointerId when no pointer is being tracked.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Quintic ease-out, f(t) = (t-1)^5 + 1: f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so a settle
     * moves fast at first and slows into the page.
     */
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * One page the adapter instantiated: its position, its top in page heights, its height factor.
     */
    static class ItemInfo {
        Object object;
        int position;
        /**
         * Taken from the adapter's getPageWidth; the page is this many client heights tall.
         */
        float heightFactor;
        /**
         * Top of the page in client heights, set by populate as the sum of the height factors
         * above it.
         */
        float offset;
    }

    /**
     * Only populate appends, in position order from the current size, and setAdapter clears it, so
     * each entry's index equals its position.
     */
    final ArrayList<ItemInfo> items = new ArrayList<>();
    PagerAdapter pagerAdapter;
    /**
     * Position of the current page; it can be set before the first layout, which then scrolls to
     * it.
     */
    int curItem;
    private Scroller scroller;
    /**
     * Scroll bounds in client heights; they stay at the extreme float values, and so clamp
     * nothing, until populate sees at least one page.
     */
    float firstOffset = -Float.MAX_VALUE;
    float lastOffset = Float.MAX_VALUE;
    /**
     * True while onMeasure runs populate, so pages added then go through addViewInLayout and do
     * not request another layout.
     */
    private boolean inLayout;
    /**
     * Set on finger release so populate does nothing until the settle completes or a new touch or
     * setCurrentItem clears it.
     */
    boolean populatePending;
    boolean isBeingDragged;
    private boolean isUnableToDrag;
    private int touchSlop;
    /**
     * Last and first touch coordinates of the tracked pointer; lastMotionY also carries the
     * sub-pixel remainder of each drag step.
     */
    float lastMotionX;
    float lastMotionY;
    float initialMotionX;
    float initialMotionY;
    /**
     * Pointer whose motion drives the drag; INVALID_POINTER between gestures.
     */
    int activePointerId = INVALID_POINTER;
    VelocityTracker velocityTracker;
    private int minimumVelocity;
    int maximumVelocity;
    private int flingDistance;
    /**
     * While set, onTouchEvent consumes every event without acting on it.
     */
    boolean fakeDragging;
    long fakeDragBeginTime;
    /**
     * True until the next onLayout; setCurrentItem then only stores the position (reporting a
     * change), and onLayout jumps to it without animation.
     */
    private boolean firstLayout = true;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private ViewPager.PageTransformer pageTransformer;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Ends a settle by going idle and populating; completeScroll posts it to the next animation
     * frame when called from computeScroll, or runs it at once.
     */
    private final Runnable endScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            populate();
        }
    };

    public VerticalViewPager(Context context) {
        super(context);
        initViewPager();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager();
    }

    private void initViewPager() {
        Context context = getContext();
        scroller = new Scroller(context, INTERPOLATOR);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = configuration.getScaledPagingTouchSlop();
        // At density 2, 400 dp/s becomes 800 px/s.
        minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // At density 2, 25 dp becomes 50 px.
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached pager treats its next layout as a first one, jumping to curItem rather than
        // animating.
        firstLayout = true;
    }

    /**
     * Only an actual change reaches the listener, so repeating the same state is silent.
     */
    void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    /**
     * Replaces the adapter; the old one's pages are destroyed and the pager starts at its top.
     */
    public void setAdapter(PagerAdapter adapter) {
        // The old adapter's pages are destroyed inside one startUpdate/finishUpdate pair before
        // their views are removed and the scroll returns to the top.
        if (pagerAdapter != null) {
            pagerAdapter.startUpdate(this);
            for (ItemInfo ii : items) {
                pagerAdapter.destroyItem(this, ii.position, ii.object);
            }
            pagerAdapter.finishUpdate(this);
            items.clear();
            removeAllViews();
            curItem = 0;
            scrollTo(0, 0);
        }
        pagerAdapter = adapter;
        // The new adapter's pages are built by the populate in the next measure, and that first
        // layout scrolls to curItem.
        firstLayout = true;
        populatePending = false;
        requestLayout();
    }

    public void setCurrentItem(int item) {
        populatePending = false;
        // Before the first layout the move is not animated; once laid out, setCurrentItem
        // animates.
        setCurrentItemInternal(item, !firstLayout, false);
    }

    public void setCurrentItemSmooth(int item, boolean smoothScroll) {
        populatePending = false;
        setCurrentItemInternal(item, smoothScroll, false);
    }

    public int getCurrentItem() {
        return curItem;
    }

    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        setCurrentItemInternal(item, smoothScroll, always, 0);
    }

    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        // Does nothing with no adapter or an adapter with no pages.
        if (pagerAdapter == null || pagerAdapter.getCount() <= 0) {
            return;
        }
        // The same page is skipped unless always is set or no page exists yet; release and state
        // restore pass always so the pager re-settles onto the current page.
        if (!always && curItem == item && items.size() != 0) {
            return;
        }
        // Out-of-range requests are clamped: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, pagerAdapter.getCount() - 1));
        boolean dispatchSelected = curItem != item;
        // Before the first layout the offsets have no pixel size, so only the position is stored
        // and onLayout does the jump.
        if (firstLayout) {
            curItem = item;
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
            requestLayout();
        } else {
            // populate runs first so the target's ItemInfo and offset exist when scrollToItem
            // looks them up.
            populate(item);
            scrollToItem(item, smoothScroll, velocity, dispatchSelected);
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        ItemInfo curInfo = infoForPosition(item);
        int destY = 0;
        if (curInfo != null) {
            // The target offset is clamped to the scroll bounds: with three pages of factor 1
            // (lastOffset 2) and a client height of 1000, page 2 gives destY 2000.
            destY = (int) (getClientHeight() * Math.max(firstOffset, Math.min(curInfo.offset, lastOffset)));
        }
        if (smoothScroll) {
            smoothScrollTo(0, destY, velocity);
        } else {
            // An instant jump first ends any running settle, then reports the new position so the
            // transformer sees it.
            completeScroll(false);
            scrollTo(0, destY);
            pageScrolled(destY);
        }
        if (dispatchSelected && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(item);
        }
    }

    /**
     * Announces that the page at position is now the current one (used while a drag is driven
     * from outside).
     */
    void notifyPageChanged(int position) {
        // The scroll is not moved; only the current index and the listener are updated.
        curItem = position;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * Sets the transformer applied to every page as it scrolls (null for none).
     */
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        pageTransformer = transformer;
    }

    int getClientHeight() {
        // Height of one page of factor 1 in pixels; offsets and height factors are multiples of
        // it.
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void smoothScrollTo(int x, int y, int velocity) {
        // With no page views there is nothing to scroll.
        if (getChildCount() == 0) {
            return;
        }
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // Already at the target: the settle ends at once and the state returns to idle without
        // animating.
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            populate();
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(ViewPager.SCROLL_STATE_SETTLING);
        int height = getClientHeight();
        int halfHeight = height / 2;
        float distanceRatio = Math.min(1f, 1.0f * Math.abs(dy) / height);
        // The distance is eased through a sine to between about 0.77 and 1.23 half-heights; at
        // 1000 px and a move of 500, it stays 500.
        float distance = halfHeight + halfHeight * (float) Math.sin((distanceRatio - 0.5f) * 0.3f * Math.PI / 2.0f);
        int duration;
        velocity = Math.abs(velocity);
        // A fling of 2000 px/s over that 500 gives 4 × 250 = 1000 ms, cut to 600; without
        // velocity, half a page gives (0.5 + 1) × 100 = 150 ms.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            duration = (int) ((Math.abs(dy) / (float) height + 1) * 100);
        }
        // The animation advances in computeScroll on each frame until the Scroller finishes.
        scroller.startScroll(sx, sy, dx, dy, Math.min(duration, MAX_SETTLE_DURATION));
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private ItemInfo addNewItem(int position) {
        ItemInfo ii = new ItemInfo();
        ii.position = position;
        // The adapter's getPageWidth is read as the page's share of the client height.
        ii.object = pagerAdapter.instantiateItem(this, position);
        ii.heightFactor = pagerAdapter.getPageWidth(position);
        items.add(ii);
        return ii;
    }

    void populate() {
        populate(curItem);
    }

    /**
     * Instantiates the pages not yet there, in position order, and works out every page's offset
     * (the sum of the height factors above it).
     */
    void populate(int newCurrentItem) {
        // curItem is updated even when populate returns early, so the position survives a pending
        // settle or a detached pager.
        curItem = newCurrentItem;
        // Skipped while detached (no window token), while a release is still settling, or with no
        // adapter.
        if (pagerAdapter == null || populatePending || getWindowToken() == null) {
            return;
        }
        pagerAdapter.startUpdate(this);
        // Only positions past the end of items are instantiated; existing pages are kept.
        for (int pos = items.size(); pos < pagerAdapter.getCount(); pos++) {
            addNewItem(pos);
        }
        // Offsets accumulate: factors 1, 0.5 and 1 give offsets 0, 1 and 1.5, and lastOffset 1.5 +
        // 1 - 1 = 1.5.
        float offset = 0;
        for (ItemInfo ii : items) {
            ii.offset = offset;
            offset += ii.heightFactor;
        }
        if (!items.isEmpty()) {
            ItemInfo last = items.get(items.size() - 1);
            firstOffset = 0;
            // lastOffset is the scroll at which the last page's bottom meets the view's bottom.
            lastOffset = last.offset + last.heightFactor - 1;
        }
        ItemInfo curInfo = infoForPosition(curItem);
        // The adapter is told which page is primary, with a null object if curItem has no page.
        pagerAdapter.setPrimaryItem(this, curItem, curInfo != null ? curInfo.object : null);
        pagerAdapter.finishUpdate(this);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // During measure, addViewInLayout adds the page without requesting a layout from inside
        // layout.
        if (inLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Pages fill the pager; onMeasure then sets each one's height from its factor.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Linear search with the adapter's isViewFromObject; null for a child the adapter did not
     * create.
     */
    ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (pagerAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * The page at the current scroll position: the last one whose top is at or above it.
     */
    ItemInfo infoForCurrentScrollPosition() {
        int height = getClientHeight();
        // An unmeasured pager (height 0) counts as scroll 0, the first page.
        float scrollOffset = height > 0 ? (float) getScrollY() / height : 0;
        ItemInfo lastItem = null;
        // With offsets 0, 1 and 2 and a scroll of 1.4 heights, page 0 is passed (1.4 is not below
        // 1) and page 1 is returned (1.4 < 2); a scroll past the end returns the last page.
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = items.get(i);
            if (lastItem != null && scrollOffset < ii.offset) {
                return lastItem;
            }
            if (scrollOffset < ii.offset + ii.heightFactor || i == items.size() - 1) {
                return ii;
            }
            lastItem = ii;
        }
        return lastItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the size the parent's specs give (0 if unspecified); pages get the width less
        // horizontal padding and a height of client height times their factor, so factor 0.5 at
        // 1000 px gives 500 px.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        inLayout = true;
        populate();
        inLayout = false;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ItemInfo ii = infoForChild(child);
                // A child with no ItemInfo is measured one page tall.
                float heightFactor = ii != null ? ii.heightFactor : 1f;
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec((int) (getClientHeight() * heightFactor), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getClientHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (child.getVisibility() != GONE && ii != null) {
                // Child top is paddingTop plus client height times offset: offset 1.5 at 1000 px
                // puts it 1500 px below the padding.
                int top = getPaddingTop() + (int) (height * ii.offset);
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        // The first layout jumps without animation or onPageSelected, since the offsets only now
        // have pixel sizes.
        if (firstLayout) {
            scrollToItem(curItem, false, 0, false);
        }
        firstLayout = false;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the scroll, reports it and requests the next
        // frame.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldY = getScrollY();
            int y = scroller.getCurrY();
            if (getScrollX() != scroller.getCurrX() || oldY != y) {
                scrollTo(scroller.getCurrX(), y);
                // If pageScrolled finds no pages, the animation stops where it is.
                if (!pageScrolled(y)) {
                    scroller.abortAnimation();
                    scrollTo(0, y);
                }
            }
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        // Once the Scroller is done, the settle is completed and the idle/populate step posted.
        completeScroll(true);
    }

    /**
     * Reports the scroll to the listener and the page transformer; false when there is no page.
     */
    boolean pageScrolled(int ypos) {
        if (items.size() == 0) {
            return false;
        }
        ItemInfo ii = infoForCurrentScrollPosition();
        int height = getClientHeight();
        // How far into page ii the scroll is, as a fraction of that page: scroll 1400 at 1000 px
        // on page 1 (offset 1, factor 1) gives 0.4, reported with 400 px.
        float pageOffset = height > 0 ? ((float) ypos / height - ii.offset) / ii.heightFactor : 0;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(ii.position, pageOffset, (int) (pageOffset * height));
        }
        if (pageTransformer != null && height > 0) {
            int scrollY = getScrollY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page gets its top relative to the scroll in client heights: 0 for the page
                // in view, -0.4 for one 40% scrolled off the top, 0.6 for the next below it.
                pageTransformer.transformPage(child, (float) (child.getTop() - scrollY) / height);
            }
        }
        return true;
    }

    private void completeScroll(boolean postEvents) {
        // Only a settle needs finishing; in any other state this just clears populatePending.
        boolean needPopulate = scrollState == ViewPager.SCROLL_STATE_SETTLING;
        if (needPopulate) {
            scroller.abortAnimation();
            int oldY = getScrollY();
            int y = scroller.getCurrY();
            // After abortAnimation the Scroller's current point is its final one, so the scroll
            // snaps there before going idle.
            if (getScrollX() != scroller.getCurrX() || oldY != y) {
                scrollTo(scroller.getCurrX(), y);
                if (y != oldY) {
                    pageScrolled(y);
                }
            }
        }
        populatePending = false;
        if (needPopulate) {
            // From computeScroll the idle/populate step goes to the next animation frame;
            // otherwise it runs at once.
            if (postEvents) {
                ViewCompat.postOnAnimation(this, endScrollRunnable);
            } else {
                endScrollRunnable.run();
            }
        }
    }

    /**
     * The page a drag or fling ends on: a fast, long enough fling goes to the next or previous
     * page, otherwise the nearer one wins.
     */
    int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaY) {
        int targetPage;
        // A fling needs both travel over flingDistance and speed over minimumVelocity; a downward
        // finger (positive velocity) keeps currentPage, the page at the scroll position, and an
        // upward one goes to the next.
        if (Math.abs(deltaY) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            // Otherwise pageOffset is rounded with a bias: with 0.4 the next page needs pageOffset
            // 0.6 or more (0.6 + 0.4 = 1); with 0.6, when dragging back before curItem, pageOffset
            // 0.4 or more returns to the later page.
            float truncator = currentPage >= curItem ? 0.4f : 0.6f;
            targetPage = currentPage + (int) (pageOffset + truncator);
        }
        if (items.size() > 0) {
            // The result is clamped to the instantiated positions.
            targetPage = Math.max(items.get(0).position, Math.min(targetPage, items.get(items.size() - 1).position));
        }
        return targetPage;
    }

    /**
     * Clears the drag flags and recycles the VelocityTracker, which must not be used after
     * recycling; the next event obtains a new one.
     */
    void endDrag() {
        isBeingDragged = false;
        isUnableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean resetTouch() {
        activePointerId = INVALID_POINTER;
        endDrag();
        return false;
    }

    private void startDrag(float y) {
        isBeingDragged = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // lastMotionY starts one slop past the touch-down point in the drag direction, so the
        // first performDrag moves only by the travel beyond the slop and the page does not jump.
        lastMotionY = y - initialMotionY > 0 ? initialMotionY + touchSlop : initialMotionY - touchSlop;
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Up or cancel ends any tracking; the pager does not take the gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            return false;
        }
        // Once decided, moves are taken while dragging, and left to the children once the gesture
        // was judged horizontal.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isBeingDragged) {
                return true;
            }
            if (isUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    break;
                }
                float y = ev.getY(pointerIndex);
                float yDiff = Math.abs(y - lastMotionY);
                float xDiff = Math.abs(ev.getX(pointerIndex) - initialMotionX);
                // A drag starts when vertical travel beyond slop is more than twice the
                // horizontal: with slop 16, dy 30 and dx 10 start it, dx 20 does not; horizontal
                // travel beyond slop leaves the rest of the gesture to the children.
                if (yDiff > touchSlop && yDiff * 0.5f > xDiff) {
                    startDrag(y);
                    performDrag(y);
                } else if (xDiff > touchSlop) {
                    isUnableToDrag = true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = initialMotionX = ev.getX();
                lastMotionY = initialMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                isUnableToDrag = false;
                scroller.computeScrollOffset();
                // A settle more than 2 px from its end counts as still moving; a nearer one is
                // finished instead.
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING && Math.abs(scroller.getFinalY() - scroller.getCurrY()) > 2) {
                    // Catch the settling page under the finger
                    scroller.abortAnimation();
                    populatePending = false;
                    populate();
                    isBeingDragged = true;
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll(false);
                    isBeingDragged = false;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Returning true takes the rest of the gesture from the children, and onTouchEvent handles
        // it.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fakeDragging) {
            return true;
        }
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any settle and clears populatePending so populate runs.
                scroller.abortAnimation();
                populatePending = false;
                populate();
                lastMotionX = initialMotionX = ev.getX();
                lastMotionY = initialMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    resetTouch();
                    break;
                }
                float y = ev.getY(pointerIndex);
                // Here no child took the touch, so the test is looser than in
                // onInterceptTouchEvent: vertical travel beyond slop and more than the horizontal.
                if (!isBeingDragged && Math.abs(y - lastMotionY) > touchSlop
                        && Math.abs(y - lastMotionY) > Math.abs(ev.getX(pointerIndex) - lastMotionX)) {
                    startDrag(y);
                }
                if (isBeingDragged) {
                    performDrag(y);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                    // populatePending keeps populate idle until the settle finishes, while
                    // setCurrentItemInternal still records the target.
                    populatePending = true;
                    ItemInfo ii = infoForCurrentScrollPosition();
                    // As in pageScrolled: a release at scroll 1700 on page 1 (offset 1, factor 1)
                    // at 1000 px gives 0.7.
                    float pageOffset = ((float) getScrollY() / getClientHeight() - ii.offset) / ii.heightFactor;
                    int pointerIndex = Math.max(0, ev.findPointerIndex(activePointerId));
                    // Finger travel since touch-down, compared with flingDistance.
                    int totalDelta = (int) (ev.getY(pointerIndex) - initialMotionY);
                    // always is true so the pager settles back even when the target is the current
                    // page.
                    setCurrentItemInternal(determineTargetPage(ii.position, pageOffset, initialVelocity, totalDelta), true, true, initialVelocity);
                    resetTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    // A cancelled drag animates back to curItem without onPageSelected.
                    scrollToItem(curItem, true, 0, false);
                    resetTouch();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                // A new finger takes over the drag from its own position, so the scroll does not
                // jump.
                lastMotionY = ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // lastMotionY is reread from whichever pointer is now tracked.
                lastMotionY = ev.getY(Math.max(0, ev.findPointerIndex(activePointerId)));
                break;
        }
        return true;
    }

    private void performDrag(float y) {
        // Positive when the finger moves up, which scrolls down toward later pages.
        float deltaY = lastMotionY - y;
        lastMotionY = y;
        float scrollY = getScrollY() + deltaY;
        int height = getClientHeight();
        float topBound = height * firstOffset;
        float bottomBound = height * lastOffset;
        if (items.size() > 0) {
            ItemInfo firstItem = items.get(0);
            ItemInfo lastItem = items.get(items.size() - 1);
            // When the first or last instantiated page is not the adapter's end, its top bounds
            // the drag instead.
            if (firstItem.position != 0) {
                topBound = firstItem.offset * height;
            }
            if (lastItem.position != pagerAdapter.getCount() - 1) {
                bottomBound = lastItem.offset * height;
            }
        }
        // With three pages of factor 1 at 1000 px, the scroll stays within 0..2000.
        scrollY = Math.max(topBound, Math.min(scrollY, bottomBound));
        // The fraction lost to whole pixels is kept in lastMotionY
        lastMotionY += scrollY - (int) scrollY;
        scrollTo(getScrollX(), (int) scrollY);
        // Each step is reported so the listener and the transformer follow the finger.
        pageScrolled((int) scrollY);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // When the tracked finger lifts, the other of the first two pointers takes over and
            // the velocity history is cleared so the switch does not read as a fling.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the current position is saved; the pages come from the adapter again.
        ss.position = curItem;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not written by this class goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restored without animation; before the first layout it is only stored and onLayout
        // applies it.
        setCurrentItemInternal(ss.position, false, true);
    }

    /**
     * The saved position of a pager (and the alpha a subclass keeps).
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Written and read as position then alpha; alpha stays 1 unless a subclass sets it.
         */
        int position;
        float alpha = 1f;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Reads in the order writeToParcel wrote.
            position = in.readInt();
            alpha = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeFloat(alpha);
        }
    }
}
