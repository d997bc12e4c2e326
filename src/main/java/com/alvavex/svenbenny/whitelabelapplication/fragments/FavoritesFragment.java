package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.favorites.BookmarkStore;
import com.alvavex.svenbenny.applib.favorites.FavoritesAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;

import de.greenrobot.event.EventBus;

/**
 * The side menu's Favorites screen: the bookmarks of every issue by name, those of issues that are
 * not available offline shown disabled. A tap on an available one opens its issue at its page.
 */
public class FavoritesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    FavoritesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.favorites_fragment, container, false);
        ListView listView = (ListView) root.findViewById(R.id.favoritesListView);
        adapter = new FavoritesAdapter(getActivity(), R.layout.favorites_item, null,
                new String[]{"bookmark_name"}, new int[]{R.id.vertical_name}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reloaded each time the screen is shown, as bookmarks change while it is away.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new com.d.a.a.a.c(getActivity().getApplicationContext(), BookmarkStore.getInstance(getActivity()).helper,
                "select * from bookmarks order by issue_id, vertical_num", null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        if (cursor.getInt(cursor.getColumnIndex("issue_available")) == 0) {
            return;
        }
        LoadNewMIBEvent loadEvent = new LoadNewMIBEvent();
        loadEvent.mMIBPath = cursor.getString(cursor.getColumnIndex("issue_id"));
        JumpEvent jumpEvent = new JumpEvent();
        jumpEvent.mVerticalPosition = cursor.getInt(cursor.getColumnIndex("vertical_num"));
        EventBus.getDefault().post(loadEvent);
        // The reader opened for the issue takes the jump once its fragment is in place.
        getFragmentManager().executePendingTransactions();
        EventBus.getDefault().post(jumpEvent);
    }
}
