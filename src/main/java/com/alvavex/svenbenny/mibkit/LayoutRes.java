package com.alvavex.svenbenny.mibkit;

import com.alvavex.svenbenny.applib.R;

/**
 * Layouts that the reader kit inflates, mapped to the app's resources.
 */
public final class LayoutRes {
    public static final int toc_dialog = R.layout.toc_dialog;
    public static final int tower = R.layout.tower;
    public static final int vertical_page = R.layout.vertical_page;
}
