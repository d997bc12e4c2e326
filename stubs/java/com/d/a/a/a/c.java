// Stand-in for CommonsWare CWAC-LoaderEx's SQLiteCursorLoader (support-library flavour), under the name the app calls.
package com.d.a.a.a;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the cursor of a raw query on the given database helper; insert and delete change the
 * table in the background and then reload.
 */
public class c extends AsyncTaskLoader<Cursor> {
    /** The database helper the query, the insert task and delete run on. */
    public final SQLiteOpenHelper o;
    private final String rawQuery;
    private final String[] args;
    private Cursor lastCursor;

    public c(Context context, SQLiteOpenHelper db, String rawQuery, String[] args) {
        super(context);
        this.o = db;
        this.rawQuery = rawQuery;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = this.o.getReadableDatabase().rawQuery(this.rawQuery, this.args);
        // Fills the cursor window here, off the main thread.
        cursor.getCount();
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            cursor.close();
            return;
        }
        Cursor old = this.lastCursor;
        this.lastCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (this.lastCursor != null) {
            deliverResult(this.lastCursor);
        }
        if (takeContentChanged() || this.lastCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (this.lastCursor != null && !this.lastCursor.isClosed()) {
            this.lastCursor.close();
        }
        this.lastCursor = null;
    }

    /** Deletes the matching rows in the background, then reloads. */
    public void a(final String table, final String whereClause, final String[] whereArgs) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                o.getWritableDatabase().delete(table, whereClause, whereArgs);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onContentChanged();
            }
        }.execute();
    }
}
