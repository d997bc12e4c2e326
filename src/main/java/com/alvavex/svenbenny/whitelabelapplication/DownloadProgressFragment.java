package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.houstondynamo.dynamomatchdayandroid.R;

/**
 * The progress of the single issue's download (argument "max"). Shown once the download has
 * started; it fetches the issue package over Wi-Fi, or over mobile data when the user allows it.
 */
public class DownloadProgressFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ((AppRestrictions) getActivity()).downloadIssue(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.single_issue_download_progress);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(getArguments().getInt("max"));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.single_issue_download_mobile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ((AppRestrictions) getActivity()).downloadIssue(true);
            }
        });
        return dialog;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
