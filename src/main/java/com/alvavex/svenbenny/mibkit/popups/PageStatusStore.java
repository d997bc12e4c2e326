package com.alvavex.svenbenny.mibkit.popups;

import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkListener;

/**
 * The status of the open issue's pages that their overlay shows: whether a page is bookmarked.
 * Asked off the main thread by AlphaUpdateTask.
 */
public class PageStatusStore {
    private final BookmarkListener bookmarks;
    private final String issuePath;

    public PageStatusStore(BookmarkListener bookmarks, String issuePath) {
        this.bookmarks = bookmarks;
        this.issuePath = issuePath;
    }

    /**
     * Whether the page at position, showing the vertical with the given id, is marked.
     */
    public boolean isSet(int position, String verticalId) {
        return bookmarks.isVerticalBookmarked(issuePath, verticalId);
    }
}
