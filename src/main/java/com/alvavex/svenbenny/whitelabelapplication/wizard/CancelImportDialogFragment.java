package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.content.DialogInterface;

import com.houstondynamo.dynamomatchdayandroid.R;

/**
 * Asks whether to leave the import; the given listeners handle OK and Cancel.
 */
public class CancelImportDialogFragment extends ConfirmPageDialogFragment {
    public CancelImportDialogFragment(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        super(positiveListener, negativeListener, R.string.cancel_import_dialog_title, R.string.cancel_import_dialog_message);
    }
}
