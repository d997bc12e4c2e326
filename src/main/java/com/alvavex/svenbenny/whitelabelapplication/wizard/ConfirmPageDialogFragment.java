/*
 * Shows an AlertDialog with a title and message given as string resource ids, and wires its OK and
 * Cancel buttons to the listeners passed in. The public constructor uses the confirm-page texts.
 * The package constructor lets subclasses such as CancelImportDialogFragment supply their own
 * texts.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.houstondynamo.dynamomatchdayandroid.R;

/**
 * Asks to confirm the wizard's last page; the given listeners handle OK and Cancel.
 */
public class ConfirmPageDialogFragment extends DialogFragment {
    private final DialogInterface.OnClickListener confirmListener;
    private final DialogInterface.OnClickListener cancelListener;
    private final int title;
    private final int message;

    public ConfirmPageDialogFragment(DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        this(confirmListener, cancelListener, R.string.confirm_page_dialog_title, R.string.confirm_page_dialog_message);
    }

    ConfirmPageDialogFragment(DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, int title, int message) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.title = title;
        this.message = message;
    }

    /**
     * Built each time the dialog is shown. Either listener may be null, in which case that button
     * only dismisses the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create();
    }
}
