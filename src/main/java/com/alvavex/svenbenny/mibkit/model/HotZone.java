package com.alvavex.svenbenny.mibkit.model;

/**
 * The zones at the edges of a page that a tap can land in.
 */
public enum HotZone {
    LEFT, RIGHT, TOP, BOTTOM
}
