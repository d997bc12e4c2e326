package com.alvavex.svenbenny.mibkit;

import com.alvavex.svenbenny.applib.R;

/**
 * View ids that the reader kit looks up, mapped to the app's resources.
 */
public final class IdRes {
    public static final int verticalFrame = R.id.verticalFrame;
    public static final int deckViewPager = R.id.deckViewPager;
    public static final int TowerView = R.id.TowerView;
    public static final int pageOverlay = R.id.pageOverlay;
}
