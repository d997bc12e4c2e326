package com.alvavex.svenbenny.mibkit.model;

/**
 * Block type constants returned by Block.parseType; 0 means unknown.
 */
public final class BlockType {
    public static final int IMAGE = 1;
    public static final int MEDIA = 2;
    public static final int HTML = 3;
    public static final int POPUP = 4;
    public static final int SPACER = 5;
    public static final int SLIDESHOW = 6;
}
