package com.alvavex.svenbenny.applib.favorites;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.issue.IssueInfo;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;

public final class FavoritesDialog extends android.support.v4.app.c implements r {
   FavoritesAdapter adapter;
   com.d.a.a.a.c cursorLoader;
   String issueId;
   private BookmarkStore bookmarkStore;

   @Override
   public final android.support.v4.a.c<Cursor> a() {
      return this.cursorLoader;
   }

   @Override
   public final void b() {
      this.adapter.swapCursor(null);
   }

   /**
    * Callers should create the dialog through this factory.
    */
   public static FavoritesDialog newInstance() {
      FavoritesDialog favoritesDialog = new FavoritesDialog();
      favoritesDialog.a(1, 0);
      return favoritesDialog;
   }

   @Override
   public final Dialog c(Bundle savedInstanceState) {
      Dialog k = super.c(savedInstanceState);
      k.getWindow().getAttributes().windowAnimations = R.style.BookmarksAnimationStyle;
      // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
      k.getWindow().setFlags(1024, 1024);
      b.a.a.c.a().a(this);
      IssueInfo issueInfo = (IssueInfo)B.a("content");
      // Without an issue, issueId and cursorLoader stay unset.
      if(issueInfo == null || issueInfo.issue == null) {
        a(true);
      } else {
        this.issueId = issueInfo.issue.id;

         this.bookmarkStore = BookmarkStore.getInstance(C.getApplicationContext());

         // Type 2 rows are vertical bookmarks. Ordering by vertical_num lists them in page order.
         // The type is passed as a string to match how rows are written.
         String query = "select * from bookmarks where type = ? and issue_id= ? order by vertical_num";
         String[] args = new String[]{String.valueOf(2), this.issueId};
         this.cursorLoader = new com.d.a.a.a.c(C.getApplicationContext(), this.bookmarkStore.helper, query, args);
         this.i().b(42, null, this);
      }
      return k;
   }

    @Override
    public final void n() {
       super.n();
        b.a.a.c.a().d(this);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without a parent. The dialog supplies the container.
      View view = inflater.inflate(R.layout.favorites_dialog, null);
      ListView listView = (ListView)view.findViewById(R.id.bookmarksListView);
      // Each row shows bookmark_name in the vertical_name view.
      String[] from = new String[]{"bookmark_name"};
      int[] to = new int[]{R.id.vertical_name};
      this.adapter = new FavoritesAdapter(this.C, R.layout.favorites_item, null, from, to, 2);
      listView.setAdapter(this.adapter);
      listView.setOnItemClickListener(new FavoritesItemClickListener(this));
      ImageView plusButton = (ImageView)view.findViewById(R.id.favorites_plus_button);
      plusButton.setOnClickListener(new FavoritesAddClickListener(this));

      return view;
   }

   /**
    * Only vertical (type 2) events are handled. The where clause selects the one bookmark for that
    * issue and vertical.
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
   public final void a(android.support.v4.a.c loader, Object data) {
      // Loader results arrive as a Cursor and replace the adapter's current one.
      Cursor cursor = (Cursor) data;
      this.adapter.swapCursor(cursor);
   }
}
