// Stand-in for the insert task of CommonsWare CWAC-LoaderEx's SQLiteCursorLoader, under the name the app calls.
package com.d.a.a.a;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

/**
 * Inserts one row, executed with (database helper, table, null column hack, values), then makes
 * the loader reload.
 */
public class e extends AsyncTask<Object, Void, Void> {
    private final c loader;

    /** The first argument is the loader that owns the task, the second the one to reload. */
    public e(c owner, c loader) {
        this.loader = loader;
    }

    @Override
    protected Void doInBackground(Object... params) {
        ((SQLiteOpenHelper) params[0]).getWritableDatabase().insert((String) params[1], (String) params[2], (ContentValues) params[3]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        this.loader.onContentChanged();
    }
}
