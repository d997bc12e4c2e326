/*
 * Mutable model of one layout block: its size, padding, margins, colors, zoom and focus values, an
 * optional popup, and the elements drawn inside it. BlockViewBuilder reads these fields to choose
 * and size views, and writes topOffset back. The static parse methods turn attribute strings into
 * integer constants and return 0 for null or unknown input.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Block implements Parcelable {
    public static final Parcelable.Creator<Block> CREATOR = new Parcelable.Creator<Block>() {
        @Override
        public Block createFromParcel(Parcel parcel) {
            return new Block(parcel);
        }

        @Override
        public Block[] newArray(int size) {
            return new Block[size];
        }
    };
    /**
     * An ARGB color; BlockViewBuilder treats alpha 0 as having no background.
     */
    public int backgroundColor;
    public boolean clickable;
    public String elementId;
    public ArrayList<BlockElement> elements;
    public BlockExtras extra;
    /**
     * The focus point in image pixels, which BlockViewBuilder scales to view pixels to center a
     * pan/zoom view.
     */
    public int focusX;
    public int focusY;
    public int height;
    public int width;
    /**
     * An output field: BlockViewBuilder sets it to the top margin of the last view it adds for
     * this block.
     */
    public int topOffset;
    public int borderWidth = 0;
    /**
     * Any value above 1.0 makes BlockViewBuilder use a zoomable OverlayView; 0 from the default
     * counts as not zoomable.
     */
    public float maxZoom;
    public int zOrder = -1;
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;
    public int spacing = 0;
    /**
     * The rendered image size; BlockViewBuilder divides it by naturalWidth/naturalHeight to get
     * the start scale, so these should be set together.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;
    public int naturalWidth = 0;
    public int naturalHeight = 0;
    /**
     * When non-null, BlockViewBuilder treats the block as a popup.
     */
    public Popup popup = null;

    /**
     * Only "spacer" and "slideshow" must be lowercase; the other four names match in any case.
     */
    public static int parseType(String s) {
        if (s == null) {
            return 0;
        }
        if (s.equalsIgnoreCase("image")) {
            return BlockType.IMAGE;
        }
        if (s.equalsIgnoreCase("media")) {
            return BlockType.MEDIA;
        }
        if (s.equalsIgnoreCase("html")) {
            return BlockType.HTML;
        }
        if (s.equalsIgnoreCase("popup")) {
            return BlockType.POPUP;
        }
        if (s.equals("spacer")) {
            return BlockType.SPACER;
        }
        if (s.equals("slideshow")) {
            return BlockType.SLIDESHOW;
        }
        return 0;
    }

    /**
     * Knows only top, inner-top and outer-top; any other value, "bottom" included, gives 0.
     */
    public static int parseVerticalAlign(String s) {
        if (s == null) {
            return 0;
        }
        if (s.equalsIgnoreCase("top")) {
            return VerticalAlign.TOP;
        }
        if (s.equalsIgnoreCase("inner-top")) {
            return VerticalAlign.INNER_TOP;
        }
        if (s.equalsIgnoreCase("outer-top")) {
            return VerticalAlign.OUTER_TOP;
        }
        return 0;
    }

    public static int parseGravity(String s) {
        if (s == null) {
            return 0;
        }
        if (s.equalsIgnoreCase("left")) {
            return Alignment.LEFT;
        }
        if (s.equalsIgnoreCase("outer-left")) {
            return Alignment.OUTER_LEFT;
        }
        if (s.equalsIgnoreCase("right")) {
            return Alignment.RIGHT;
        }
        if (s.equalsIgnoreCase("outer-right")) {
            return Alignment.OUTER_RIGHT;
        }
        if (s.equalsIgnoreCase("top")) {
            return Alignment.TOP;
        }
        if (s.equalsIgnoreCase("outer-top")) {
            return Alignment.OUTER_TOP;
        }
        if (s.equalsIgnoreCase("bottom")) {
            return Alignment.BOTTOM;
        }
        if (s.equalsIgnoreCase("outer-bottom")) {
            return Alignment.OUTER_BOTTOM;
        }
        return 0;
    }

    /**
     * Returns a Position constant, which unlike parseGravity includes "center"; null or unknown
     * names give 0.
     */
    public static int parsePosition(String s) {
        if (s == null) {
            return 0;
        }
        if (s.equalsIgnoreCase("left")) {
            return Position.LEFT;
        }
        if (s.equalsIgnoreCase("right")) {
            return Position.RIGHT;
        }
        if (s.equalsIgnoreCase("top")) {
            return Position.TOP;
        }
        if (s.equalsIgnoreCase("bottom")) {
            return Position.BOTTOM;
        }
        if (s.equalsIgnoreCase("center")) {
            return Position.CENTER;
        }
        return 0;
    }

    /**
     * elements starts as an empty list, not null, because BlockViewBuilder calls isEmpty() on it
     * before doing anything else.
     */
    public Block() {
        this.elementId = null;
        this.backgroundColor = 0;
        this.height = 0;
        this.width = 0;
        this.extra = null;
        this.elements = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private Block(Parcel parcel) {
    }
}
