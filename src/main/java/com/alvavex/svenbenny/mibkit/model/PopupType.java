package com.alvavex.svenbenny.mibkit.model;

/**
 * How a popup block is shown: inline on its page, or modal over the reader.
 */
public enum PopupType {
    INLINE, MODAL
}
