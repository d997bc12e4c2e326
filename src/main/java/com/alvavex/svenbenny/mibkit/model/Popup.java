package com.alvavex.svenbenny.mibkit.model;

/**
 * Popup settings of a block: modal (shown by BlockPopupFragment) or inline (an InlinePopupView on
 * the page). visible is the inline popup's current state and starts as initiallyVisible.
 */
public class Popup {
    public PopupType type = PopupType.INLINE;
    public String path;
    public boolean centered;
    public boolean closeboxEnabled;
    public boolean initiallyVisible = true;
    public boolean visible = true;
}
