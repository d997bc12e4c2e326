package com.alvavex.svenbenny.mibkit.model;

/**
 * Vertical alignment constants returned by Block.parseVerticalAlign; 0 means none.
 */
public final class VerticalAlign {
    public static final int TOP = 1;
    public static final int INNER_TOP = 2;
    public static final int OUTER_TOP = 3;
}
