/*
 * A vertically paging deck of slides that adds tap, long-press and hot-zone handling, forwards
 * touches to nested inner pagers and overlay views, and animates jumps between slides.
 * onInterceptTouchEvent picks an inner pager or overlay target for each event; onTouchEvent feeds
 * the event to a gesture detector first, then to that target or to the base pager. Taps reach
 * handleTap, which either acts on the touched view or posts a hot-zone event on the default
 * EventBus. startTransition starts a custom scroller and a fake drag; computeScroll advances the
 * drag each frame and, once the scroller finishes, settles on the target item and restores the
 * page change listener.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Scroller;

import com.alvavex.svenbenny.mibkit.adapters.DeckPagerAdapter;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.model.BlockExtras;
import com.alvavex.svenbenny.mibkit.model.ClickableItem;
import com.alvavex.svenbenny.mibkit.model.HotZone;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.transitions.Transition;
import com.alvavex.svenbenny.mibkit.utils.HitTester;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

public class DeckViewPager extends VerticalViewPager {
	static final String TAG = DeckViewPager.class.getSimpleName();
	private GestureDetector gestureDetector;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private DeckPagerAdapter adapter;
	/**
	 * The base class's scroller, read by reflection in init; it stays null if the lookup fails,
	 * and startTransition checks for that.
	 */
	private Scroller fieldScroller;
	/**
	 * Item passed to the last startTransition; computeScroll snaps to it once the transition
	 * scroller finishes.
	 */
	private int transitionTargetItem;
	/**
	 * Non-null only while a transition runs; computeScroll takes over from the base class while it
	 * is set and clears it when it finishes.
	 */
	public Scroller transitionScroller;
	private DisplayMetrics displayMetrics;
	private float hotZoneMargin;
	private IssueBorder issueBorder;
	/**
	 * True from construction or attachment until the next onLayout; while true, setCurrentItem
	 * calls record pendingItem.
	 */
	public boolean attached = true;
	private boolean compact;
	/**
	 * When true, a tap that hits no clickable item, popup or video posts no hot-zone event.
	 */
	boolean tocOpen = false;
	/**
	 * True only inside dispatchWithoutOverlays; onTouchEvent then reports unhandled instead of
	 * passing events to the base pager.
	 */
	private boolean dispatchingTouch = false;
	/**
	 * Becomes true once the inner pager target reports dragging; from then on that pager gets
	 * events even when the gesture detector claims them.
	 */
	boolean interceptingTouch = false;
	int verticalPosition = -1;
	/**
	 * -1 means none; a value other than -1 makes onRestoreInstanceState keep the current item
	 * instead of the saved position.
	 */
	private int pendingItem = -1;

	/**
	 * Set by onInterceptTouchEvent and read and cleared by onTouchEvent.
	 */
	InnerPager innerPagerTarget;
	OverlayView overlayTarget;

	/**
	 * Receives every event that reaches onTouchEvent; its return value decides whether the inner
	 * pager target gets that event.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent) {
			// Returning true makes onTouchEvent send a cancel to an inner pager target that is not
			// yet dragging.
			DeckViewPager.this.handleTap(motionEvent);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			// Claims the confirmed tap without acting, since the tap was already handled on its up
			// event.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent motionEvent) {
			// The event carries no position or target view.
			EventBus.getDefault().post(new LongPressEvent());
		}
	}

	public DeckViewPager(Context context) {
		super(context);
		init();
	}

	public DeckViewPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	private void init() {
		gestureDetector = new GestureDetector(getContext(), new GestureListener());
		displayMetrics = getContext().getResources().getDisplayMetrics();
		// Grab the pager's own scroller so a running settle can be aborted before a transition
		try {
			// Looks up the field named "scroller" on VerticalViewPager; on any of the caught
			// errors the stack trace is printed and fieldScroller stays null.
			Field declaredField = VerticalViewPager.class.getDeclaredField("scroller");
			declaredField.setAccessible(true);
			fieldScroller = (Scroller) declaredField.get(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		pendingItem = -1;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// A null adapter passes and clears the adapter field; any other adapter type is rejected
		// before the base class sees it.
		if (adapter != null && !DeckPagerAdapter.class.isInstance(adapter)) {
			throw new IllegalArgumentException("Adapter must be a " + DeckPagerAdapter.class.getSimpleName());
		}
		super.setAdapter(adapter);
		this.adapter = (DeckPagerAdapter) adapter;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-arms the page 0 report in onLayout for the next layout.
		attached = true;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		super.setOnPageChangeListener(onPageChangeListener);
		// Keeps its own copy so onLayout and computeScroll can call the listener and swap it out
		// during a transition.
		pageChangeListener = onPageChangeListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
							int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reports page 0 once on the first layout after attaching, since no page change fires for
		// it; attaching at item 3 reports nothing. Any layout clears the flag.
		if ((attached) && (pageChangeListener != null) && (getCurrentItem() == 0)) {
			pageChangeListener.onPageSelected(0);
		}
		attached = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Inner pagers take priority. Overlays are searched only when no inner pager was hit.
		// Returning true takes the whole gesture, which onTouchEvent then forwards by hand. A
		// touch that hits neither clears the targets of an earlier gesture.
		InnerPager ip = HitTester.findTouchedView(this, event, InnerPager.class);
		OverlayView ov = null;
		if (ip == null) {
			ov = HitTester.findTouchedView(this, event, OverlayView.class);
		}

		// Targets are chosen fresh for each event that reaches this method, so a stale drag flag
		// is dropped here.
		interceptingTouch = false;
		innerPagerTarget = ip;
		overlayTarget = ov;

		if ((ip != null) || (ov != null)) {
			return true;
		} else {
			WebView wv = HitTester.findTouchedView(this, event, WebView.class);
			// When an ImageView was added to the current page after a WebView, and so is drawn
			// over it, the pager takes the gesture instead of leaving it to the web view. Both
			// must be direct children of the child at the current item's index, or indexOfChild
			// gives -1 and nothing is taken.
			if (wv != null) {
				ImageView iv = HitTester.findTouchedView(this, event, ImageView.class);
				ViewGroup vg = (ViewGroup) getChildAt(getCurrentItem());
				if (iv != null) {
					int imageIndex = vg.indexOfChild(iv);
					int webIndex = vg.indexOfChild(wv);
					if ((imageIndex != -1) && (webIndex != -1)) {
						if (imageIndex > webIndex) return true;
					}
				}
			}

			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// The detector sees every event first; a single tap up makes this true.
		boolean result = gestureDetector.onTouchEvent(event);
		if (innerPagerTarget != null) {
			// The inner pager gets the event unless the detector claimed it, and gets every event
			// once it is dragging.
			if (!result || interceptingTouch) {
				boolean handled = innerPagerTarget.dispatchTouchEvent(event);
				if (handled) {
					// Only a dragging inner pager stops handling here; otherwise the event also
					// goes on to the overlay or base pager step.
					if (innerPagerTarget.dragging) {
						interceptingTouch = true;
						return true;
					}
				} else {
					// An inner pager that refuses an event is dropped for the rest of the gesture.
					innerPagerTarget = null;
					interceptingTouch = false;
				}
			} else {
				int originalAction = event.getAction();
				// The detector claimed the event as a tap, so the inner pager gets a cancel to
				// reset its state. The action is put back because the same event object still goes
				// to the overlay or base pager below.
				event.setAction(MotionEvent.ACTION_CANCEL);
				innerPagerTarget.dispatchTouchEvent(event);
				event.setAction(originalAction);
				innerPagerTarget = null;
				interceptingTouch = false;
			}
		} else {
			innerPagerTarget = null;
			interceptingTouch = false;
		}

		boolean consumed = true;
		if (overlayTarget != null) {
			// The overlay gets every event; on up or cancel its parent may intercept again and the
			// target is released.
			overlayTarget.dispatchTouchEvent(event);
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				ViewParent vp;
				if (overlayTarget != null) {
					vp = overlayTarget.getParent();
					if (vp != null) {
						vp.requestDisallowInterceptTouchEvent(false);
					}
				}
				overlayTarget = null;
			}
		} else {
			overlayTarget = null;
			// During dispatchWithoutOverlays, with no overlay the event is left unhandled rather
			// than passed to the base pager.
			if (dispatchingTouch) {
				if (innerPagerTarget == null) {
					if (overlayTarget == null) {
						consumed = false;
					}
				}
			} else {
				consumed = super.onTouchEvent(event);
			}
		}

		return consumed;
	}

	public final boolean handleTap(MotionEvent event) {
		// Checks the touched view in order: clickable item, inline popup, video view, then the hot
		// zone; the first match handles the tap.
		ViewGroup vg = (ViewGroup) getChildAt(getCurrentItem());

		ClickableItem ci = HitTester.findTouchedView(vg, event, ClickableItem.class);
		if (ci != null) {
			ci.callOnClick();
			return true;
		} else {
			InlinePopupView ipv = HitTester.findTouchedView(vg, event, InlinePopupView.class);
			if (ipv != null) {
				ipv.dispatchTouchEvent(event);
				return true;
			} else {
				AlvaVexVideoView mpv = HitTester.findTouchedView(vg, event, AlvaVexVideoView.class);
				if (mpv != null) {
					mpv.callOnClick();
					return true;
				} else {
					if (tocOpen) {
						// With the table of contents open, a tap on plain content is reported as
						// unhandled and posts nothing.
						return false;
					} else {
						// Uses the metrics, margin, border and compact flag set through the
						// setters below; until set these are the default display metrics, 0, null
						// and false.
						HotZone z = HitTester.getHotZone(event, displayMetrics, hotZoneMargin, issueBorder, compact);
						HotZoneEvent hze = new HotZoneEvent();
						hze.mZone = z;
						EventBus.getDefault().post(hze);
						return true;
					}
				}
			}

		}
	}

	/**
	 * Returns null when there is no adapter or slide list, or when the current item is outside the
	 * list.
	 */
	public Slide getCurrentSlide() {
		Slide s = null;
		if (adapter != null) {
			int currentItem = getCurrentItem();
			if (adapter.slides != null && currentItem >= 0 && currentItem < adapter.slides.size()) {
				s = adapter.slides.get(currentItem);
			}
		}
		return s;
	}

	public final void startTransition(int item, BlockExtras extras) {
		// Runs when the target differs from the current item, or when a transition is still
		// running, which restarts it even toward the same item.
		if ((item != getCurrentItem()) || ((this.transitionScroller != null) && (!this.transitionScroller.isFinished()))) {
			if ((this.transitionScroller != null) && (!this.transitionScroller.isFinished())) {
				this.transitionScroller.forceFinished(true);
			}
			if ((this.fieldScroller != null) && (!this.fieldScroller.isFinished())) {
				this.fieldScroller.abortAnimation();
			}
			Context context = getContext();
			if (context == null) {
				Logger.error(TAG, "Unable to preform transition, context is null");
				return;
			}
			Transition transition = null;
			if (extras != null) {
				// Easing 0 is linear, 1 decelerate, 2 accelerate; any other value, or null extras,
				// gives accelerate-decelerate.
				switch (extras.easing) {
					default:
						this.transitionScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
						break;
					case 0:
						this.transitionScroller = new Scroller(context, new LinearInterpolator());
						break;
					case 1:
						this.transitionScroller = new Scroller(context, new DecelerateInterpolator());
						break;
					case 2:
						this.transitionScroller = new Scroller(context, new AccelerateInterpolator());
				}
				// Only transitionType 1 installs a page transformer; computeScroll removes it when
				// the transition ends.
				switch (extras.transitionType) {
					case 1:
						transition = new Transition();
				}
			} else {
				this.transitionScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
			}
			if (transition != null) {
				setPageTransformer(false, transition);
			}

			this.transitionTargetItem = item;
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			// Every slide is taken to be as tall as the current one: item 3, height 1024, scrollY
			// 1024 gives dy 2048, covered in 350 ms.
			int dy = item * getCurrentSlide().height - scrollY;
			this.transitionScroller.startScroll(scrollX, scrollY, scrollX, dy, 350);
			// Begin a fake drag so the pager follows the transition scroller
			if ((!this.fakeDragging) && (!this.isBeingDragged)) {
				this.fakeDragging = true;
				super.setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
				this.lastMotionY = 0.0F;
				this.initialMotionY = 0.0F;
				if (this.velocityTracker == null) {
					this.velocityTracker = VelocityTracker.obtain();
				} else {
					this.velocityTracker.clear();
				}
				long now = SystemClock.uptimeMillis();
				MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0);
				this.velocityTracker.addMovement(motionEvent);
				motionEvent.recycle();
				this.fakeDragBeginTime = now;
			}
			// Schedules computeScroll, which drives the transition frame by frame.
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll() {
		// While a transition runs, the base computeScroll is skipped, so its own settle animation
		// cannot fight the transition.
		if (this.transitionScroller != null) {
			if (this.transitionScroller.computeScrollOffset()) {
				// Feed the scroller's progress into the fake drag
				if (this.fakeDragging) {
					// targetY works out to the scroller's current Y: scrollY 1000 and currY 1300
					// give dy -300 and targetY 1300.
					float dy = getScrollY() - this.transitionScroller.getCurrY();
					if (!this.fakeDragging) {
						throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
					}
					this.lastMotionY += dy;
					float targetY = getScrollY() - dy;
					int height = super.getClientHeight();
					// The target is clamped to the scroll range of the first and last items,
					// narrowed to the loaded items' offsets when those are not the adapter's ends.
					// Height 1000 with bounds 0 to 4000 turns 4500 into 4000; a target below the
					// lower bound takes the lower bound.
					float clampedY = height * this.firstOffset;
					float maxY = height * this.lastOffset;
					ItemInfo firstItem = this.items.get(0);
					ItemInfo lastItem = this.items.get(-1 + this.items.size());
					if (firstItem.position != 0) {
						clampedY = height * firstItem.offset;
					}
					if (lastItem.position != -1 + this.pagerAdapter.getCount()) {
						maxY = height * lastItem.offset;
					}
					if (targetY >= clampedY) {
						if (targetY > maxY) {
							clampedY = maxY;
						} else {
							clampedY = targetY;
						}
					}
					// Adds back the fraction the int cast drops, so the synthetic motion stays in
					// step with the scroll.
					this.lastMotionY += clampedY - (int) clampedY;
					scrollTo(getScrollX(), (int) clampedY);
					super.pageScrolled((int) clampedY);
					int position = super.infoForCurrentScrollPosition().position;
					// Crossing into another item during the animation reports that item as it
					// passes.
					if (position != this.curItem) {
						notifyPageChanged(position);
					}
					long now = SystemClock.uptimeMillis();
					// Synthetic move events give the velocity tracker data for the settle below.
					MotionEvent motionEvent = MotionEvent.obtain(this.fakeDragBeginTime, now, MotionEvent.ACTION_MOVE, 0.0F, this.lastMotionY, 0);
					this.velocityTracker.addMovement(motionEvent);
					motionEvent.recycle();
				}
				ViewCompat.postInvalidateOnAnimation(this);
			}
			if (this.transitionScroller.isFinished()) {
				Logger.debug(TAG, "transition is done");
				this.transitionScroller = null;
				// End the fake drag and settle on the target item
				if (this.fakeDragging) {
					// The listener is removed while settling so the intermediate selection is not
					// reported; it is restored and told about the target item once.
					ViewPager.OnPageChangeListener listener = this.pageChangeListener;
					setOnPageChangeListener(null);
					if (!this.fakeDragging) {
						throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
					}
					VelocityTracker velocityTracker = this.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000, this.maximumVelocity);
					int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, this.activePointerId);
					this.populatePending = true;
					int height = super.getClientHeight();
					int scrollY = getScrollY();
					ItemInfo currentInfo = super.infoForCurrentScrollPosition();
					// Picks a page from the scroll fraction, velocity and total motion as a normal
					// drag end would, then setCurrentItemSmooth snaps to the requested item
					// regardless of that choice.
					setCurrentItemInternal(super.determineTargetPage(currentInfo.position,
							(((float) scrollY / height - currentInfo.offset) / currentInfo.heightFactor), initialVelocity,
							(int) (this.lastMotionY - this.initialMotionY)), true, true, initialVelocity);
					super.endDrag();
					this.fakeDragging = false;
					setCurrentItemSmooth(this.transitionTargetItem, false);
					setPageTransformer(false, null);
					setOnPageChangeListener(listener);
					if (listener != null) {
						listener.onPageSelected(this.transitionTargetItem);
					}
				}
			}
		} else {
			super.computeScroll();
		}
	}

	public int getCount() {
		// Reports 0 with no adapter.
		return (adapter == null) ? 0 : adapter.getCount();
	}

	public final boolean isDraggable(MotionEvent event) {
		// False when the touch is on a clickable item, on an image whose hit test passes, or
		// anywhere over a WebView. The page is found by a view id equal to the current item.
		ViewGroup vg = (ViewGroup) findViewById(getCurrentItem());
		boolean draggable;
		draggable = HitTester.findTouchedView(vg, event, ClickableItem.class) == null;
		ImageView iv = HitTester.findTouchedView(vg, event, ImageView.class);
		if ((iv != null) && HitTester.hitTest(iv, event)) {
			draggable = false;
		}
		return HitTester.findTouchedView(vg, event, WebView.class) == null ? draggable
				: false;
	}

	public final boolean isOverInteractiveView(MotionEvent event) {
		// True when the touch is over an inner pager, an overlay or a WebView on the page found
		// the same way as in isDraggable.
		ViewGroup vg = (ViewGroup) findViewById(getCurrentItem());
		return HitTester.findTouchedView(vg, event, InnerPager.class) != null ? true
				: HitTester.findTouchedView(vg, event, OverlayView.class) != null ? true
				: HitTester.findTouchedView(vg, event, WebView.class) != null;
	}

	final boolean dispatchWithoutOverlays(MotionEvent event) {
		// The flag is set only for the duration of this dispatch, so onTouchEvent skips the base
		// pager for events that find no target.
		dispatchingTouch = true;
		boolean result = super.dispatchTouchEvent(event);
		dispatchingTouch = false;
		return result;
	}

	public void setTOC(boolean flag) {
		tocOpen = flag;
	}

	public void setVerticalPosition(int position) {
		verticalPosition = position;
	}

	public void setDisplayMetrics(DisplayMetrics metrics) {
		displayMetrics = metrics;
	}

	public void setHotZoneMargin(float margin) {
		hotZoneMargin = margin;
	}

	public void setIssueBorder(IssueBorder border) {
		issueBorder = border;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Adds the view's alpha to the base state so it can be reapplied on restore.
		SavedState savedState = new SavedState(superState);
		savedState.alpha = getAlpha();
		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState savedState = (SavedState) state;
			// After a setCurrentItem while attached, the saved position is replaced with the
			// current item, so the restore does not move the pager away from it.
			if (pendingItem != -1) {
				VerticalViewPager.SavedState vpSavedState = (VerticalViewPager.SavedState) savedState.getSuperState();
				if (vpSavedState != null) {
					vpSavedState.position = getCurrentItem();
				}
			}

			super.onRestoreInstanceState(savedState.getSuperState());
			setAlpha(savedState.alpha);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		if (attached) {
			// Recorded only before the first layout after attaching; onRestoreInstanceState reads
			// it.
			pendingItem = item;
		}
		super.setCurrentItem(item);
	}

	@Override
	public final void setCurrentItemSmooth(int item, boolean smooth) {
		if (attached) {
			pendingItem = item;
		}
		super.setCurrentItemSmooth(item, smooth);
	}
}
