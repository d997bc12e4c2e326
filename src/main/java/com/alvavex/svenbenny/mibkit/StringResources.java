package com.alvavex.svenbenny.mibkit;

import com.alvavex.svenbenny.applib.R;

/**
 * Strings that the reader kit shows, mapped to the app's resources.
 */
public final class StringResources {
    public static final int open_link_dialog_title = R.string.open_link_dialog_title;
    public static final int open_link_dialog_header_message = R.string.open_link_dialog_header_message;
    public static final int dialog_button_YES = R.string.dialog_button_YES;
    public static final int dialog_button_NO = R.string.dialog_button_NO;
}
