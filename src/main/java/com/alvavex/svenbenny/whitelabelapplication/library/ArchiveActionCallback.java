/*
 * Runs the contextual delete mode for ArchiveFragment. When Delete is chosen, the checked rows of
 * the fragment's list become DeleteIssueEvents stored in fragment.selectedEvents, and a yes/no
 * dialog is shown whose answers go to an ArchiveDialogListener holding this callback and the mode.
 * When the mode ends, an ArchiveEvent is posted, and ArchiveFragment pops the back stack on it.
 */
package com.alvavex.svenbenny.whitelabelapplication.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.ArchiveEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

final class ArchiveActionCallback implements ActionMode.Callback
{


    final ArchiveFragment fragment;

    ArchiveActionCallback(final ArchiveFragment archiveFragment) {
        fragment = archiveFragment;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Posted on every exit from the mode, including Done, so the archive screen always closes
        // when selection ends.
        EventBus.getDefault().post(new ArchiveEvent());
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.delete_contextual_menu, menu);
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                // Every position is scanned because the checked array is keyed by position; this
                // relies on ArchiveFragment setting multiple-choice mode.
                int len = fragment.archiveList.getCount();
                SparseBooleanArray checked = fragment.archiveList.getCheckedItemPositions();
                // A fresh list on each press replaces any earlier selection.
                fragment.selectedEvents = new ArrayList<DeleteIssueEvent>();
                for (int i = 0; i < len; i++)
                    if (checked.get(i)) {
                        ProductInfo product = (ProductInfo) fragment.archiveList.getItemAtPosition(i);
                        fragment.selectedEvents.add(new DeleteIssueEvent(product));
                    }
                // With nothing checked no dialog is shown and the mode stays open.
                if (!fragment.selectedEvents.isEmpty()) {
                    // The same listener receives both the Yes and No answers.
                    DialogInterface.OnClickListener dialogClickListener =
                            new ArchiveDialogListener(this, mode);

                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(R.string.archive_dialog_title);
                    builder.setMessage(fragment.getActivity().getString(R.string.archive_dialog_message));
                    builder.setPositiveButton(fragment.getActivity().getString(R.string.dialog_button_YES), dialogClickListener);
                    builder.setNegativeButton(fragment.getActivity().getString(R.string.dialog_button_NO), dialogClickListener);
                    builder.show();
                }
                // Every item, known or not, is reported as handled.
                return true;
            default:
                return true;
        }
    }
}
