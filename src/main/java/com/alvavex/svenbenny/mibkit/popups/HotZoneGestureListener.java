package com.alvavex.svenbenny.mibkit.popups;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.model.HotZone;
import com.alvavex.svenbenny.mibkit.utils.HitTester;

import de.greenrobot.event.EventBus;

/**
 * Listens for single taps and long presses on a page and publishes them as events.
 */
final class HotZoneGestureListener extends GestureDetector.SimpleOnGestureListener {
	final PageItem owner;

	HotZoneGestureListener(PageItem owner) {
		this.owner = owner;
	}

	// Resolves the tapped position to a hot zone
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		// Metrics are read again on every tap, so they match the current display size and
		// rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		HotZone hotZone = HitTester.findHotZone(event, metrics, owner.hotZones, owner.pageView, owner.pageScale);
		// publish event with clicked zone
		HotZoneEvent hotZoneEvent = new HotZoneEvent();
		hotZoneEvent.mZone = hotZone;
		// The event is published even when findHotZone finds no zone.
		EventBus.getDefault().post(hotZoneEvent);
		// Returning true marks the tap as consumed.
		return true;
	}

	// Publishes a long press on the page
	@Override
	public final void onLongPress(MotionEvent e) {
		// A long press event carries no position or zone.
		EventBus.getDefault().post(new LongPressEvent());
	}
}
