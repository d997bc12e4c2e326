package com.alvavex.svenbenny.applib.favorites;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

/**
 * Bookmark rows by name; a row whose issue is not available offline is shown disabled.
 */
public class FavoritesAdapter extends SimpleCursorAdapter {

    public FavoritesAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        view.setEnabled(cursor.getInt(cursor.getColumnIndex("issue_available")) != 0);
    }
}
