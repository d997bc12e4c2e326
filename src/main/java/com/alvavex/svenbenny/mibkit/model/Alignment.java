/*
 * Gravity codes for blocks, with a plain and an outer variant for each side.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Block gravity constants returned by Block.parseGravity; 0 means none.
 */
public final class Alignment {
    /**
     * The plain and outer codes of a side are consecutive, with plain odd and outer even.
     */
    public static final int LEFT = 1;
    public static final int OUTER_LEFT = 2;
    public static final int RIGHT = 3;
    public static final int OUTER_RIGHT = 4;
    public static final int TOP = 5;
    public static final int OUTER_TOP = 6;
    public static final int BOTTOM = 7;
    public static final int OUTER_BOTTOM = 8;
}
