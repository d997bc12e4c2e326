package com.alvavex.svenbenny.mibkit.model;

/**
 * Link type of a clickable area: internal links open inside the app, external ones in the browser.
 */
public final class LinkType {
    public static final int INTERNAL = 0;
    public static final int EXTERNAL = 1;
}
