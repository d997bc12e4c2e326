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

    public ConfirmPageDialogFragment(DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm_page_dialog_title)
                .setMessage(R.string.confirm_page_dialog_message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create();
    }
}
