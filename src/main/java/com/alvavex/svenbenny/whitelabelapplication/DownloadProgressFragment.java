/*
 * A progress dialog that starts the single issue's download when first created and then polls the
 * system download manager every second while started. It finds the download id through the same
 * preferences file and key that IssueDownloadManager writes, so the two must stay in step. The
 * hosting activity must be AppRestrictions, whose downloadIssue is called both by the first
 * creation and by the mobile-data button.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.houstondynamo.dynamomatchdayandroid.R;

/**
 * The progress of the single issue's download (argument "max"). Shown once the download has
 * started; it fetches the issue package over Wi-Fi, or over mobile data when the user allows it.
 */
public class DownloadProgressFragment extends DialogFragment {
    private final Handler handler = new Handler();

    /** Every second while shown, the dialog follows the bytes of the issue's download. */
    private final Runnable followDownload = new Runnable() {
        @Override
        public void run() {
            // 0 until IssueDownloadManager has stored an id for this issue.
            long downloadId = getActivity().getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE)
                    .getLong(getString(R.string.single_issue_id) + "_downloadID", 0);
            Cursor cursor = ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor.moveToFirst()) {
                ProgressDialog dialog = (ProgressDialog) getDialog();
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The total size is not positive while still unknown, so the argument "max" stays
                // the limit until then.
                if (total > 0) {
                    dialog.setMax((int) total);
                }
                dialog.setProgress((int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            }
            cursor.close();
            // Reschedules itself whatever the query found; only onStop ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment is being recreated, for example after rotation, and its
        // download was already asked for. Only the first creation starts one, and that one is
        // Wi-Fi only.
        if (savedInstanceState == null) {
            ((AppRestrictions) getActivity()).downloadIssue(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.single_issue_download_progress);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Needs arguments; a missing "max" gives 0.
        dialog.setMax(getArguments().getInt("max"));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.single_issue_download_mobile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ((AppRestrictions) getActivity()).downloadIssue(true);
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.post(followDownload);
    }

    @Override
    public void onStop() {
        // Removing the callback here means polling runs only between onStart and onStop.
        handler.removeCallbacks(followDownload);
        super.onStop();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
