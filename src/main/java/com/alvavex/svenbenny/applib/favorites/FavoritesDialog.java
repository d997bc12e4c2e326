/*
 * Full-screen dialog that lists the vertical bookmarks (type 2) of the issue on screen, ordered by
 * vertical number. onCreateDialog finds the IssueInfo fragment tagged "content", builds the cursor
 * loader for that issue and starts it. onCreateView supplies the adapter and the add and item
 * listeners. The loader callbacks swap cursors into the adapter, and FavoriteEvents with mType 2
 * delete a bookmark through the same loader. The dialog stays registered on EventBus from
 * onCreateDialog until onDestroy.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.issue.IssueInfo;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;

import de.greenrobot.event.EventBus;

public final class FavoritesDialog extends android.support.v4.app.DialogFragment implements LoaderCallbacks<Cursor> {
   FavoritesAdapter adapter;
   /**
    * Built in onCreateDialog for the current issue; the add button and delete events both write
    * through it.
    */
   com.d.a.a.a.c cursorLoader;
   String issueId;
   private BookmarkStore bookmarkStore;

   /**
    * Every id gets the loader prepared in onCreateDialog.
    */
   @Override
   public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
      return this.cursorLoader;
   }

   @Override
   public final void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
      // Clears the adapter's cursor so the list holds none when the loader resets.
      this.adapter.swapCursor(null);
   }

   public static FavoritesDialog newInstance() {
      FavoritesDialog favoritesDialog = new FavoritesDialog();
      favoritesDialog.setStyle(STYLE_NO_TITLE, 0);
      return favoritesDialog;
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      dialog.getWindow().getAttributes().windowAnimations = R.style.BookmarksAnimationStyle;
      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      EventBus.getDefault().register(this);
      IssueInfo issueInfo = (IssueInfo)getFragmentManager().findFragmentByTag("content");
      // Without a loaded issue the dialog closes, and issueId and cursorLoader stay unset.
      if(issueInfo == null || issueInfo.issue == null) {
        dismissAllowingStateLoss();
      } else {
        this.issueId = issueInfo.issue.path;

         this.bookmarkStore = BookmarkStore.getInstance(getActivity().getApplicationContext());

         String query = "select * from bookmarks where type = ? and issue_id= ? order by vertical_num";
         String[] args = new String[]{String.valueOf(2), this.issueId};
         this.cursorLoader = new com.d.a.a.a.c(getActivity().getApplicationContext(), this.bookmarkStore.helper, query, args);
         // restartLoader replaces any earlier loader with id 42, so the query for the current
         // issue is the one that runs.
         this.getLoaderManager().restartLoader(42, null, this);
      }
      return dialog;
   }

    @Override
    public final void onDestroy() {
       super.onDestroy();
        // Unregistering here pairs with the register in onCreateDialog.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.favorites_dialog, null);
      ListView listView = (ListView)view.findViewById(R.id.bookmarksListView);
      String[] from = new String[]{"bookmark_name"};
      int[] to = new int[]{R.id.vertical_name};
      // The adapter starts with no cursor until onLoadFinished. bookmark_name fills the
      // vertical_name view in each row.
      this.adapter = new FavoritesAdapter(getActivity(), R.layout.favorites_item, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
      listView.setAdapter(this.adapter);
      listView.setOnItemClickListener(new FavoritesItemClickListener(this));
      ImageView plusButton = (ImageView)view.findViewById(R.id.favorites_plus_button);
      plusButton.setOnClickListener(new FavoritesAddClickListener(this));

      return view;
   }

   /**
    * Runs on the main thread. Only mType 2 is handled: the loader gets the table, where clause and
    * args that match this issue's type 2 row for that vertical.
    */
   public final void onEventMainThread(FavoriteEvent fe) {
      if(fe.mType == 2) {
         String table = "bookmarks";
         String where = "type = ? and issue_id= ? and vertical_id= ?";
         String[] args = new String[]{String.valueOf(2), fe.mIssueID, fe.mVerticalID};
         this.cursorLoader.a(table, where, args);
      }
   }

   @Override
   public final void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
      // Each finished load replaces the list contents with the new cursor.
      this.adapter.swapCursor(data);
   }
}
