package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.houstondynamo.dynamomatchdayandroid.R;

/**
 * Asks whether to leave the import; the given listeners handle OK and Cancel.
 */
public class CancelImportDialogFragment extends DialogFragment {
    private final DialogInterface.OnClickListener positiveListener;
    private final DialogInterface.OnClickListener negativeListener;

    public CancelImportDialogFragment(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel_import_dialog_title)
                .setMessage(R.string.cancel_import_dialog_message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .create();
    }
}
