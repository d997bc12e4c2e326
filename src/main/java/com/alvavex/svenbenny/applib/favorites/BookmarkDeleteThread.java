/*
 * Runs a single delete on the bookmarks table on its own thread, through the writable database of
 * the given store's helper; the constructor only captures the store and ids, and run issues the
 * query once the thread is started.
 */
package com.alvavex.svenbenny.applib.favorites;

/**
 * Deletes an issue's bookmarks, or only one vertical's when a vertical id is given.
 */
final class BookmarkDeleteThread extends Thread {
    final BookmarkStore store;
    final String verticalId;
    final String issueId;

    BookmarkDeleteThread(BookmarkStore bookmarkStore, String verticalId, String issueId) {
        this.store = bookmarkStore;
        this.verticalId = verticalId;
        this.issueId = issueId;
    }

    @Override
    public final void run() {
        // With no vertical id, every row with this issue id goes, whatever its vertical.
        if (this.verticalId == null) {
            this.store.helper.getWritableDatabase().delete("bookmarks", "issue_id = ?", new String[]{this.issueId});
        } else {
            this.store.helper.getWritableDatabase().delete("bookmarks", "issue_id = ? and vertical_id = ?",
                    new String[]{this.issueId, this.verticalId});
        }
    }
}
