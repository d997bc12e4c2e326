/*
 * Opens bookmarks.db through SQLiteOpenHelper, which calls onCreate to build the single table on
 * first open and onUpgrade when the stored version differs from this one.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The bookmarks database: one table of issue (type 1) and page (type 2) bookmarks, keyed by the
 * issue folder path.
 */
public class BookmarksDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bookmarks.db";
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public BookmarksDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // issue_available holds the offline flag as 0 or 1; FavoritesAdapter enables a row when it
        // is nonzero.
        db.execSQL("create table bookmarks (_id integer primary key autoincrement, type text, issue_id text, "
                + "issue_available integer, vertical_id text, bookmark_name text, vertical_num integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No rows survive an upgrade: the table is dropped and rebuilt empty.
        db.execSQL("drop table if exists bookmarks");
        onCreate(db);
    }
}
