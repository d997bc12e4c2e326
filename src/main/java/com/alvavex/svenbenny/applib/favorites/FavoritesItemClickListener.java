/*
 * Jumps to a bookmarked vertical when a row of the favorites list is tapped. It reads vertical_num
 * from the adapter's cursor at the tapped position, posts that number in a JumpEvent, and
 * dismisses the dialog.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.alvavex.svenbenny.mibkit.events.JumpEvent;

import de.greenrobot.event.EventBus;

final class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
   final FavoritesDialog owner;

   FavoritesItemClickListener(FavoritesDialog favoritesDialog) {
      this.owner = favoritesDialog;
   }

   @Override
   public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      Cursor cursor = this.owner.adapter.getCursor();
      // List positions match cursor rows because the list is backed directly by this cursor. For
      // example, tapping row 2 reads the third bookmark in vertical_num order.
      cursor.moveToPosition(position);
      int verticalNum = cursor.getInt(cursor.getColumnIndex("vertical_num"));
      JumpEvent jumpEvent = new JumpEvent();
      jumpEvent.mVerticalPosition = verticalNum;
      EventBus.getDefault().post(jumpEvent);
      // The dialog closes right after posting, so the jump happens with the list gone.
      this.owner.dismiss();
   }
}
