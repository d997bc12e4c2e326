package com.alvavex.svenbenny.whitelabelapplication.library;

import android.content.DialogInterface;
import android.view.ActionMode;

import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;

import de.greenrobot.event.EventBus;

/**
 * Answers the archive's delete confirmation: Yes posts a DeleteIssueEvent for each selected issue;
 * either button ends the selection mode.
 */
final class ArchiveDialogListener implements DialogInterface.OnClickListener {
    final ArchiveActionCallback callback;
    final ActionMode mode;

    ArchiveDialogListener(ArchiveActionCallback archiveActionCallback, ActionMode actionMode) {
        callback = archiveActionCallback;
        mode = actionMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            for (DeleteIssueEvent event : callback.fragment.selectedEvents) {
                EventBus.getDefault().post(event);
            }
        }
        mode.finish();
    }
}
