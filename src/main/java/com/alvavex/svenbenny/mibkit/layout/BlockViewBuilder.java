/*
 * Turns one Block into Android views added to a container, and returns the views it made. An empty
 * block becomes a colored View, or a Space when its background is fully transparent. A modal popup
 * block produces nothing. An inline popup block first gets an InlinePopupView, which then becomes
 * the container, and children are placed relative to its origin. A block whose image overflows its
 * padded area, or that allows zoom above 1, becomes a single OverlayView showing its first image.
 * Otherwise an optional background view comes first, then one view per element in list order, and
 * clickable areas and inline views are raised to the front; each added view overwrites
 * block.topOffset with its top margin.
 */
package com.alvavex.svenbenny.mibkit.layout;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.FragmentElement;
import com.alvavex.svenbenny.mibkit.model.ImageElement;
import com.alvavex.svenbenny.mibkit.model.InlineElement;
import com.alvavex.svenbenny.mibkit.model.Placement;
import com.alvavex.svenbenny.mibkit.model.PopupType;
import com.alvavex.svenbenny.mibkit.model.WebBlock;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.ScaleUtils;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.OverlayView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stateless helper; both entry points are static and keep nothing between calls.
 */
public class BlockViewBuilder {
    private static String TAG = BlockViewBuilder.class.getSimpleName();

    /**
     * Passes -1 as the insert index, which ViewGroup.addView treats as "append at the end".
     */
    public static List<View> build(Fragment fragment, ViewGroup container, Block block, FrameLayout.LayoutParams params, float zoomFactor, DisplayImageOptions options) {
        return build(fragment, container, block, params, zoomFactor, options, -1);
    }

    /**
     * params carries the block's size and its position as left/top margins in the container, and
     * every element copies it. fragment must be attached, because getActivity() supplies the
     * Context for every view. Returns every view added, except in popup mode, where only the popup
     * view is returned.
     */
    public static List<View> build(Fragment fragment, ViewGroup container, Block block, FrameLayout.LayoutParams params, float zoomFactor, DisplayImageOptions options, int insertIndex) {
        int nextIndex;
        boolean overlayMode;
        ArrayList<BlockElement> elements = block.elements;
        ArrayList<View> clickableAreas = new ArrayList<>();
        ArrayList<View> inlineBlocks = new ArrayList<>();
        ArrayList<View> views = new ArrayList<>();
        if (elements.isEmpty()) {
            // Only the alpha byte is tested, so any color with alpha 0 counts as "no background",
            // whatever its RGB part.
            if (Color.alpha(block.backgroundColor) != 0) {
                View view = new View(fragment.getActivity());
                view.setBackgroundColor(block.backgroundColor);
                container.addView(view, insertIndex, params);
                block.topOffset = params.topMargin;
                views.add(view);
            } else {
                Space space = new Space(fragment.getActivity());
                // Only the height and top margin matter for a spacer.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, block.height);
                layoutParams.setMargins(0, params.topMargin, 0, 0);
                container.addView(space, insertIndex, layoutParams);
                block.topOffset = layoutParams.topMargin;
                views.add(space);
            }
        } else {
            // Popup blocks are laid out inside their own container view
            if (block.popup != null) {
                // Modal popups are not placed in the layout here, so the caller gets an empty list
                // and the container is left unchanged.
                if (block.popup.type == PopupType.MODAL) {
                    return views;
                }
                InlinePopupView popUpInlineView = new InlinePopupView(fragment.getActivity());
                // A popup that starts hidden is added as GONE, so it takes no space until it is
                // shown.
                if (block.popup != null && !block.popup.visible) {
                    popUpInlineView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(block.elementId)) {
                    popUpInlineView.setId(ScaleUtils.toViewId(block.elementId));
                }
                block.topOffset = params.topMargin;
                container.addView(popUpInlineView, insertIndex, params);
                // From here on, elements go inside the popup view. insertIndex referred to the
                // outer container, so nextIndex resets to -1 and children are appended.
                container = popUpInlineView;
                nextIndex = -1;
                // overlayMode makes each element drop the block's margins, or use its own x/y as
                // is, because the popup view already sits at the block position.
                overlayMode = true;
                views.add(container);
            } else {
                overlayMode = false;
                nextIndex = insertIndex;
            }
            // An image larger than the padded block, or a zoomable block, gets a pan/zoom view
            if ((block.imageWidth > block.width - (block.paddingLeft + block.paddingRight) || block.imageHeight > block.height - (block.paddingTop + block.paddingBottom)) || block.maxZoom > 1.0f) {
                OverlayView overlayView = new OverlayView(fragment.getActivity());
                if (!TextUtils.isEmpty(block.elementId)) {
                    overlayView.setId(ScaleUtils.toViewId(block.elementId));
                }
                // Inside a popup, the popup view already carries the block position, so the pan/zoom
                // view sits at the popup's origin.
                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                if (overlayMode) {
                    overlayParams.leftMargin = 0;
                    overlayParams.topMargin = 0;
                }
                overlayView.setLayoutParams(overlayParams);
                // Only the first ImageElement is used; any other elements of the block get no view
                // in this branch.
                Iterator<BlockElement> it = elements.iterator();
                Uri imageUri = null;
                while (it.hasNext()) {
                    BlockElement e = it.next();
                    if (ImageElement.class.isInstance(e)) {
                        imageUri = e.getUri();
                        break;
                    }
                }
                // With no image, nothing from this branch is added. In popup mode the popup view
                // is already in the container and is still returned.
                if (imageUri == null) {
                    Logger.error(TAG, "uri is null, Panning/Zoom blocks must contain a image");
                    return views;
                }
                ImageLoader.getInstance().displayImage(imageUri.toString(), overlayView, options);
                overlayView.setOnLongClickListener(new OverlayLongClickListener());
                overlayView.setOnClickListener(new OverlayClickListener());
                boolean zoomableBlock = block.maxZoom > 1.0f;
                float coverScaleX = block.imageWidth / ((float) block.naturalWidth);
                float coverScaleY = block.imageHeight / ((float) block.naturalHeight);
                // scale is the smaller of the two rendered-to-natural ratios, e.g. 1536x2048
                // against a natural 768x1024 gives 2 on both axes, so 2.
                float scale = coverScaleX < coverScaleY ? coverScaleX : coverScaleY;
                if (zoomableBlock) {
                    // The zoom limit is how many times the zoomed image exceeds the view, taking
                    // the tighter axis: imageWidth 800, maxZoom 2 and width 400 give 4;
                    // imageHeight 600, maxZoom 2 and height 400 give 3; so 3.
                    float maxZoomX = ((block.imageWidth * block.maxZoom) / ((float) params.width)) / 1.0f;
                    float maxZoomY = ((block.imageHeight * block.maxZoom) / ((float) params.height)) / 1.0f;
                    overlayView.setMaxZoom(maxZoomX < maxZoomY ? maxZoomX : maxZoomY);
                } else {
                    overlayView.setMaxZoom(1.0f);
                }
                overlayView.setMinZoom(1.0f);
                overlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The focus point is mapped from image pixels to view pixels, e.g. focusX 200 on
                // an 800-wide image in a 400-wide view gives 100. A zoomable block starts at its
                // own scale, and any other block starts at the caller's zoomFactor.
                overlayView.setFocus(zoomableBlock ? scale : zoomFactor, (((float) block.focusX) / block.imageWidth) * params.width, (((float) block.focusY) / block.imageHeight) * params.height);
                if (Color.alpha(block.backgroundColor) != 0) {
                    overlayView.setBackgroundColor(block.backgroundColor);
                }
                // No params argument is passed: addView uses the layout params already set on the
                // view at the setLayoutParams call above.
                container.addView(overlayView, nextIndex);
                views.add(overlayView);
                // Returns at once, so the pan/zoom view stands in for all of the block's elements.
                block.topOffset = overlayParams.topMargin;
                return views;
            }
            // The background view gets the full block size and sits behind the element views added
            // after it.
            if (Color.alpha(block.backgroundColor) != 0) {
                View backgroundView = new View(fragment.getActivity());
                backgroundView.setBackgroundColor(block.backgroundColor);
                container.addView(backgroundView, nextIndex, params);
                views.add(backgroundView);
                block.topOffset = params.topMargin;
                // The background takes the slot at nextIndex, so the elements go after it. With
                // -1 they simply append.
                if (nextIndex >= 0) {
                    nextIndex++;
                }
            }
            Iterator<BlockElement> it2 = elements.iterator();
            while (it2.hasNext()) {
                BlockElement element = it2.next();
                // Clamping keeps the index valid when it points past the current children:
                // nextIndex 7 with 5 children gives 5. A value of -1 stays -1, so children are
                // still appended.
                int childIndex = Math.min(nextIndex, container.getChildCount());
                if (ImageElement.class.isInstance(element)) {
                    ImageElement imageElement = (ImageElement) element;
                    ImageView imageView = imageElement.createImageView(fragment.getActivity());
                    // Each element works on its own copy of params, so its margin changes reach
                    // neither params nor later elements.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                    // Outside popups, every element view of the block gets the same id, which
                    // comes from block.elementId. Inside a popup only the popup view carries the
                    // id.
                    if (overlayMode) {
                        lp.leftMargin = 0;
                        lp.topMargin = 0;
                    } else if (!TextUtils.isEmpty(block.elementId)) {
                        imageView.setId(ScaleUtils.toViewId(block.elementId));
                    }
                    container.addView(imageView, childIndex, lp);
                    views.add(imageView);
                    block.topOffset = lp.topMargin;
                    // FIT_XY stretches the image to exactly the block's width and height, ignoring
                    // aspect ratio.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.getInstance().displayImage(imageElement.getUri().toString(), imageView, options);
                } else if (InlineElement.class.isInstance(element)) {
                    InlineElement inlineElement = (InlineElement) element;
                    // Inline elements with any other placement add nothing here, but nextIndex
                    // still moves on below.
                    if (inlineElement.placement == Placement.INLINE) {
                        View inlineView = inlineElement.createView(fragment.getActivity());
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                        lp.height = inlineElement.height;
                        lp.width = inlineElement.width;
                        if (overlayMode) {
                            lp.leftMargin = inlineElement.x;
                            lp.topMargin = inlineElement.y;
                        } else {
                            // x and y are offsets inside the block, e.g. a block topMargin of 500
                            // and y 40 place the view at 540.
                            lp.leftMargin += inlineElement.x;
                            lp.topMargin += inlineElement.y;
                            if (!TextUtils.isEmpty(block.elementId)) {
                                inlineView.setId(ScaleUtils.toViewId(block.elementId));
                            }
                        }
                        // addView throws IllegalStateException for a child that already has a
                        // parent, so a view that createView returns still attached is detached
                        // first.
                        if (inlineView.getParent() != null) {
                            ((ViewGroup) inlineView.getParent()).removeView(inlineView);
                        }
                        container.addView(inlineView, childIndex, lp);
                        views.add(inlineView);
                        block.topOffset = lp.topMargin;
                        inlineBlocks.add(inlineView);
                    }
                } else if (ClickableArea.class.isInstance(element)) {
                    ClickableArea clickableArea = (ClickableArea) element;
                    View areaView = clickableArea.createView(fragment.getActivity());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                    lp.height = clickableArea.height;
                    lp.width = clickableArea.width;
                    if (overlayMode) {
                        lp.leftMargin = clickableArea.x;
                        lp.topMargin = clickableArea.y;
                    } else {
                        lp.leftMargin += clickableArea.x;
                        lp.topMargin += clickableArea.y;
                        if (!TextUtils.isEmpty(block.elementId)) {
                            areaView.setId(ScaleUtils.toViewId(block.elementId));
                        }
                    }
                    container.addView(areaView, childIndex, lp);
                    views.add(areaView);
                    block.topOffset = lp.topMargin;
                    clickableAreas.add(areaView);
                } else if (FragmentElement.class.isInstance(element)) {
                    FragmentElement fragmentElement = (FragmentElement) element;
                    // The child fragment manager is set before createView, because the element
                    // needs it to build its view.
                    fragmentElement.fragmentManager = fragment.getChildFragmentManager();
                    View fragmentView = fragmentElement.createView(fragment.getActivity());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                    if (overlayMode) {
                        lp.leftMargin = 0;
                        lp.topMargin = 0;
                    } else if (!TextUtils.isEmpty(block.elementId)) {
                        fragmentView.setId(ScaleUtils.toViewId(block.elementId));
                    }
                    container.addView(fragmentView, childIndex, lp);
                    views.add(fragmentView);
                    block.topOffset = lp.topMargin;
                } else if (WebBlock.class.isInstance(element)) {
                    View webView = element.createView(fragment.getActivity());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                    if (overlayMode) {
                        lp.leftMargin = 0;
                        lp.topMargin = 0;
                    } else if (!TextUtils.isEmpty(block.elementId)) {
                        webView.setId(ScaleUtils.toViewId(block.elementId));
                    }
                    container.addView(webView, childIndex, lp);
                    views.add(webView);
                    block.topOffset = lp.topMargin;
                } else {
                    // Unknown element types are sized by their own content, at the block's
                    // top-left corner.
                    View elementView = element.createView(fragment.getActivity());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    block.topOffset = lp.topMargin;
                    if (!overlayMode && !TextUtils.isEmpty(block.elementId)) {
                        elementView.setId(ScaleUtils.toViewId(block.elementId));
                    }
                    container.addView(elementView, childIndex, lp);
                    views.add(elementView);
                }
                // The next element goes just after this one, which keeps the elements in list
                // order. When childIndex is -1, nextIndex stays -1 and children keep appending.
                if (childIndex >= 0) {
                    nextIndex = childIndex + 1;
                }
            }
            // bringToFront moves a child to the end of the child list, so it is drawn over images
            // and backgrounds. Inline views are raised after clickable areas and end up on top of
            // them.
            Iterator<View> it3 = clickableAreas.iterator();
            while (it3.hasNext()) {
                View areaView = it3.next();
                areaView.bringToFront();
            }
            Iterator<View> it4 = inlineBlocks.iterator();
            while (it4.hasNext()) {
                View inlineView = it4.next();
                inlineView.bringToFront();
            }
            // In popup mode the caller gets only the popup view, whose children all come and go
            // with it.
            if (overlayMode) {
                views = new ArrayList<>();
                views.add(container);
            }
        }
        return views;
    }
}
