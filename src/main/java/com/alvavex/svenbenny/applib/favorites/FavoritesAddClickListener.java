/*
 * Handles the plus button in FavoritesDialog by bookmarking the vertical shown on the pager's
 * current page for the dialog's issue. It reads the page from the activity's IssuePagerAdapter and
 * shows a toast if that vertical is already bookmarked. Otherwise it inserts a type 2 row through
 * the dialog's cursor loader and posts a FavoriteEvent with mType 1.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.content.ContentValues;
import android.view.View;
import android.widget.Toast;

import com.d.a.a.a.e;
import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;
import com.alvavex.svenbenny.mibkit.model.PageInfo;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;

import de.greenrobot.event.EventBus;

final class FavoritesAddClickListener implements View.OnClickListener {
   final FavoritesDialog owner;

   FavoritesAddClickListener(FavoritesDialog favoritesDialog) {
      this.owner = favoritesDialog;
   }

   @Override
   public final void onClick(View view) {
      // The activity must hold the pager with an IssuePagerAdapter; otherwise the cast or lookup
      // fails.
      IssueViewPager pager = (IssueViewPager)this.owner.getActivity().getWindow().findViewById(R.id.pager);
      PageInfo page = ((IssuePagerAdapter) pager.getAdapter()).getPageInfo(pager.getCurrentItem());
      String verticalId = page.vertical.id;
      // This lookup runs synchronously on the UI thread, just before the insert is queued.
      if (BookmarkStore.getInstance(this.owner.getActivity()).isVerticalBookmarked(this.owner.issueId, verticalId)) {
         Toast.makeText(this.owner.getActivity(), R.string.favorites_already_added, Toast.LENGTH_SHORT).show();
         return;
      }
      String name = page.title;
      int verticalNum = page.verticalNumber;
      ContentValues contentValues = new ContentValues();
      contentValues.put("type", String.valueOf(2));
      contentValues.put("issue_id", this.owner.issueId);
      // Rows added from this button are always marked as available.
      contentValues.put("issue_available", Boolean.valueOf(true));
      contentValues.put("vertical_id", verticalId);
      contentValues.put("bookmark_name", name);
      contentValues.put("vertical_num", Integer.valueOf(verticalNum));
      com.d.a.a.a.c loader = this.owner.cursorLoader;
      new e(loader, loader).execute(loader.o, "bookmarks", null, contentValues);
      FavoriteEvent favoriteEvent = new FavoriteEvent();
      // FavoritesDialog only reacts to mType 2, so this added-event is for other subscribers.
      favoriteEvent.mType = 1;
      favoriteEvent.mIssueID = this.owner.issueId;
      favoriteEvent.mVerticalID = verticalId;
      favoriteEvent.mVerticalPosition = verticalNum;
      EventBus.getDefault().post(favoriteEvent);
   }
}
