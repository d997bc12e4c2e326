/*
 * Background thread that writes one bookmark row unless a matching one already exists.
 * BookmarkStore.addBookmark creates and starts it. run() checks the store for an existing issue
 * bookmark (type 1) or vertical bookmark (type 2) and otherwise inserts into the bookmarks table
 * through the store's helper.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class BookmarkInsertThread extends Thread {
   /**
    * 1 marks an issue bookmark and 2 a vertical bookmark. Any other value skips the duplicate
    * check and always inserts.
    */
   final int type;
   final String issueId;
   final String verticalId;
   final boolean available;
   final String name;
   final int verticalNum;
   final BookmarkStore store;

   BookmarkInsertThread(BookmarkStore bookmarkStore, int type, String issueId, String verticalId, boolean available, String name, int verticalNum) {
      this.store = bookmarkStore;
      this.type = type;
      this.issueId = issueId;
      this.verticalId = verticalId;
      this.available = available;
      this.name = name;
      this.verticalNum = verticalNum;
   }

   @Override
   public final void run() {
      // The check and the insert hold the store, so two threads adding the same bookmark write one row.
      synchronized(this.store) {
         // Skip the insert when the issue or vertical is already bookmarked.
         if(this.type == 1 && this.store.isIssueBookmarked(this.issueId) || this.type == 2 && this.store.isVerticalBookmarked(this.issueId, this.verticalId)) {
            return;
         }

         ContentValues contentValues = new ContentValues();
         // The type is stored as text, and BookmarkStore's queries also bind it with
         // String.valueOf, so the lookups match these rows.
         contentValues.put("type", String.valueOf(this.type));
         contentValues.put("issue_id", this.issueId);
         // Issue bookmarks are checked by issue_id alone, so vertical_id is stored but not
         // compared for type 1.
         contentValues.put("issue_available", Boolean.valueOf(this.available));
         contentValues.put("vertical_id", this.verticalId);
         contentValues.put("bookmark_name", this.name);
         contentValues.put("vertical_num", Integer.valueOf(this.verticalNum));

         SQLiteDatabase sqLiteDatabase = this.store.helper.getWritableDatabase();
         sqLiteDatabase.insert("bookmarks", null, contentValues);
      }
   }
}
