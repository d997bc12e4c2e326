package com.alvavex.svenbenny.mibkit.model;

/**
 * Position constants returned by Block.parsePosition; 0 means none.
 */
public final class Position {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int CENTER = 5;
}
