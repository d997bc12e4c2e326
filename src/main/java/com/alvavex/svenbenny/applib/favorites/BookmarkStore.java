/*
 * Process-wide bookmark store backed by BookmarksDbHelper. Loading, adding and deleting each start
 * a thread and return before the database changes. The two ...Bookmarked queries run synchronously
 * on the caller's thread, and the insert thread calls them while holding a lock on this instance.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkListener;

public class BookmarkStore implements BookmarkListener {
   /**
    * Volatile so that the unlocked first check in getInstance() sees a fully constructed store.
    */
   private static volatile BookmarkStore instance;
   public BookmarksDbHelper helper;

   /**
    * Only the first caller's context builds the helper; contexts passed later are ignored.
    */
   public static BookmarkStore getInstance(Context context) {
      if(instance == null) {
         synchronized(BookmarkStore.class) {
            if(instance == null) {
               instance = new BookmarkStore(context);
            }
         }
      }

      return instance;
   }

   private BookmarkStore(Context context) {
      this.helper = new BookmarksDbHelper(context);
   }

   public final void loadAsync(String issueId, boolean availableOffline) {
      (new BookmarkLoadThread(this, issueId, availableOffline)).start();
   }

   /**
    * Returns at once. The duplicate check runs inside the thread, so callers can't tell here
    * whether a row was added.
    */
   @Override
   public final void addBookmark(String issueId, String verticalId, String name, int verticalNum, int type, boolean available) {
      new BookmarkInsertThread(this, type, issueId, verticalId, available, name, verticalNum).start();
   }

   /**
    * BookmarkDeleteThread takes verticalId before issueId, the reverse of this method's
    * parameters.
    */
   @Override
   public final void deleteBookmark(String issueId, String verticalId) {
      (new BookmarkDeleteThread(this, verticalId, issueId)).start();
   }

   @Override
   public final boolean isVerticalBookmarked(String issueId, String verticalId) {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      String q = "select 1 from bookmarks where type = ? and issue_id = ? and vertical_id= ?";
      // Type 2 limits the match to vertical bookmarks of that issue.
      String[] args = new String[]{String.valueOf(2), issueId, verticalId};
      Cursor c = db.rawQuery(q, args);
      // moveToFirst() is true exactly when at least one row matched. The cursor is closed before
      // returning either way.
      boolean result = c.moveToFirst();
      c.close();
      return result;
   }

   public final boolean isIssueBookmarked(String issueId) {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      String q = "select 1 from bookmarks where type = ? and issue_id = ?";
      String[] args = new String[]{String.valueOf(1), issueId};
      Cursor c = db.rawQuery(q, args);
      boolean result = c.moveToFirst();
      c.close();
      return result;
   }
}
