package com.alvavex.svenbenny.mibkit;

import com.alvavex.svenbenny.applib.R;

/**
 * Styles that the reader kit applies, mapped to the app's resources.
 */
public final class StyleRes {
    public static final int TOCAnimationStyle = R.style.TOCAnimationStyle;
}
