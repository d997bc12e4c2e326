/*
 * Shows a Block as a popup dialog: newInstance copies the block's margins, size and popup flags
 * into the arguments together with the parcelled block itself, and onCreateView rebuilds the
 * content from that parcel. Each element of the block becomes a child of one FrameLayout. Images
 * and general elements are sized to the block minus one padding per axis, while clickable areas
 * keep their own position and size. The popup closes on a tap outside it, on a tap on itself when
 * it covers more than half the screen, or at once when a dual-layout popup is recreated from saved
 * state.
 */
package com.alvavex.svenbenny.mibkit.popups;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.model.Alignment;

import java.util.ArrayList;
import java.util.Iterator;

public final class BlockPopupFragment extends DialogFragment {

	/**
	 * isdual is stored as "dual-layout" and is read back only in onCreate.
	 */
	public static BlockPopupFragment newInstance(com.alvavex.svenbenny.mibkit.model.Block block, boolean isdual) {

		BlockPopupFragment f = new BlockPopupFragment();
		Bundle args = new Bundle();
		args.putString("id", block.elementId);
		args.putInt("margin-left", block.paddingLeft);
		args.putInt("margin-top", block.paddingTop);
		args.putInt("margin-right", block.paddingRight);
		args.putInt("margin-bottom", block.paddingBottom);
		args.putInt("height", block.height);
		args.putInt("width", block.width);
		args.putString("path", block.popup.path);
		args.putBoolean("centered", block.popup.centered);
		args.putBoolean("closebox-enabled", block.popup.closeboxEnabled);
		args.putBoolean("initially-visible", block.popup.initiallyVisible);
		args.putParcelable("block", block);
		args.putBoolean("dual-layout", isdual);
		f.setArguments(args);

		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dual-layout popup is closed when it is recreated, that is, when there is saved
		// state.
		if (savedInstanceState != null) {
			Bundle args = getArguments();
			if ((args != null) && (args.getBoolean("dual-layout", false))) {
				dismissAllowingStateLoss();
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Arguments must come from newInstance; without them args is null and this line throws.
		com.alvavex.svenbenny.mibkit.model.Block block = (com.alvavex.svenbenny.mibkit.model.Block) args.getParcelable("block");

		FrameLayout mainFrame = new FrameLayout(getActivity());
		// Collected so they can be raised above every other child once all elements are added.
		ArrayList<View> clickableViews = new ArrayList();

		Iterator localIterator;
		for (localIterator = block.elements.iterator(); localIterator.hasNext();) {
			com.alvavex.svenbenny.mibkit.model.BlockElement element = (com.alvavex.svenbenny.mibkit.model.BlockElement) localIterator.next();

			if (com.alvavex.svenbenny.mibkit.model.ImageElement.class.isInstance(element)) {
				com.alvavex.svenbenny.mibkit.model.ImageElement imgElement = (com.alvavex.svenbenny.mibkit.model.ImageElement) element;
				ImageView imageView = imgElement.createImageView(getActivity());
				int parentWidth = block.width;
				int parentHeight = block.height;
				// Width loses one horizontal padding when marginTop is nonzero: paddingRight if it
				// equals Alignment.RIGHT, otherwise paddingLeft. For example, width 600 with
				// paddingLeft 20 and any other nonzero value gives 580. Height follows the same
				// rule with marginRight, Alignment.BOTTOM and the vertical paddings.
				if (block.marginTop != 0) {
					if (block.marginTop == Alignment.RIGHT) {
						parentWidth -= block.paddingRight;
					} else {
						parentWidth -= block.paddingLeft;
					}
				}

				if (block.marginRight != 0) {
					if (block.marginRight == Alignment.BOTTOM) {
						parentHeight -= block.paddingBottom;
					} else {
						parentHeight -= block.paddingTop;
					}
				}

				android.widget.FrameLayout.LayoutParams imageViewParams = new android.widget.FrameLayout.LayoutParams(parentWidth, parentHeight);
				// A view can have only one parent, and addView throws IllegalStateException
				// otherwise, so a view already attached elsewhere is detached first.
				if (imageView.getParent() != null) {
					((ViewGroup) imageView.getParent()).removeView(imageView);
				}

				mainFrame.addView(imageView, imageViewParams);

				// FIT_XY stretches the loaded bitmap to exactly the computed width and height,
				// ignoring its aspect ratio.
				imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(imgElement.getUri().toString(), imageView);
			} else if (com.alvavex.svenbenny.mibkit.model.ClickableArea.class.isInstance(element)) {
				com.alvavex.svenbenny.mibkit.model.ClickableArea clickableArea = (com.alvavex.svenbenny.mibkit.model.ClickableArea) element;
				View clickableElement = clickableArea.createView(getActivity());

				// Clickable areas use their own size, with x and y as left and top margins,
				// instead of the block's size.
				android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(clickableArea.width, clickableArea.height);
				params.leftMargin = clickableArea.x;
				params.topMargin = clickableArea.y;

				if (clickableElement.getParent() != null) {
					((ViewGroup) clickableElement.getParent()).removeView(clickableElement);
				}

				mainFrame.addView(clickableElement, params);

				clickableViews.add(clickableElement);
			} else {
				if (com.alvavex.svenbenny.mibkit.model.FragmentElement.class.isInstance(element)) {
					com.alvavex.svenbenny.mibkit.model.FragmentElement fragmentElement = (com.alvavex.svenbenny.mibkit.model.FragmentElement) element;
					// Set before createView, so the element's view is built with this popup's
					// child fragment manager in place.
					fragmentElement.fragmentManager = getChildFragmentManager();
				}

				View view = element.createView(getActivity());

				// Same size rule as for images above.
				int parentWidth = block.width;
				int parentHeight = block.height;
				if (block.marginTop != 0) {
					if (block.marginTop == Alignment.RIGHT) {
						parentWidth -= block.paddingRight;
					} else {
						parentWidth -= block.paddingLeft;
					}
				}

				if (block.marginRight != 0) {
					if (block.marginRight == Alignment.BOTTOM) {
						parentHeight -= block.paddingBottom;
					} else {
						parentHeight -= block.paddingTop;
					}
				}
				android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(parentWidth, parentHeight);
				view.setLayoutParams(params);
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}

				mainFrame.addView(view);
			}
		}

		// clickable areas must stay above the other content
		for (View element : clickableViews) {
			element.bringToFront();
		}

		int bgcolor = block.backgroundColor;
		// A fully transparent color leaves the frame's background untouched.
		if (Color.alpha(bgcolor) != 0) {
			mainFrame.setBackgroundColor(bgcolor);
		}

		// getDialog() is null when the fragment is shown embedded instead of as a dialog.
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For example, a 1080x1920 screen gives 2,073,600 pixels, half being 1,036,800. A 900x1200
		// block (1,080,000) then gets the tap-to-close listener, and an 800x1200 block (960,000)
		// does not.
		int screenSize = metrics.widthPixels * metrics.heightPixels;

		Bundle bundleArgs = getArguments();
		// Read from the separate ints stored by newInstance, not from the parcelled block.
		int blockWidth = bundleArgs.getInt("width", 0);
		int blockHeight = bundleArgs.getInt("height", 0);
		int blockSize = blockWidth * blockHeight;
		// a popup covering more than half of the screen can be closed by tapping it
		if (screenSize / 2 < blockSize) {
			mainFrame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		return mainFrame;
	}
}
