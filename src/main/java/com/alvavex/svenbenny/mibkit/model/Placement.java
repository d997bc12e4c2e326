package com.alvavex.svenbenny.mibkit.model;

/**
 * Where an inline element is shown: in place on its block, or full screen.
 */
public enum Placement {
    INLINE, FULLSCREEN
}
