package com.alvavex.svenbenny.mibkit.model;

/**
 * What fires a clickable area: nothing, a tap, or the area becoming visible.
 */
public enum TriggerType {
    None, Tap, Visible
}
