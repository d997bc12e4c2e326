package com.alvavex.svenbenny.mibkit.bookmarks;

/**
 * What the reader adds, deletes and checks bookmarks through; the app library's bookmark store
 * implements it. Issues are keyed by their folder path.
 */
public interface BookmarkListener {
    void addBookmark(String issueId, String verticalId, String name, int verticalNum, int type, boolean available);

    /** Deletes the issue's bookmarks, or only the vertical's when a vertical id is given. */
    void deleteBookmark(String issueId, String verticalId);

    boolean isVerticalBookmarked(String issueId, String verticalId);
}
