package com.alvavex.svenbenny.applib.favorites;

import android.content.ContentValues;

/**
 * Marks an issue's bookmarks as available offline or not, as its folder is unpacked or archived.
 */
final class BookmarkLoadThread extends Thread {
    final BookmarkStore store;
    final String issueId;
    final boolean availableOffline;

    BookmarkLoadThread(BookmarkStore bookmarkStore, String issueId, boolean availableOffline) {
        this.store = bookmarkStore;
        this.issueId = issueId;
        this.availableOffline = availableOffline;
    }

    @Override
    public final void run() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("issue_available", this.availableOffline);
        this.store.helper.getWritableDatabase().update("bookmarks", contentValues, "issue_id = ?", new String[]{this.issueId});
    }
}
