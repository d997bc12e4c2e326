/*
 * Reacts to the buttons of a download prompt owned by an AppRestrictions activity. The positive
 * button builds a PendingIntent that reopens the activity and passes it with DownloadService.class
 * to n.a. Only when that call returns nonzero does it attach a downloader client, cached in a
 * ResourceHolder, and show the progress fragment. The negative button finishes the activity.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.a.n;
import com.google.android.vending.expansion.downloader.d;
import com.google.android.vending.expansion.downloader.k;
import com.alvavex.svenbenny.applib.fragments.ResourceHolder;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.DownloadService;
import com.alvavex.svenbenny.whitelabelapplication.LicenseChecker;

/**
 * Handles the download prompt's positive and negative buttons; other buttons do nothing.
 */
final class DownloaderDialogClickListener implements DialogInterface.OnClickListener {
    final AppRestrictions owner;

    DownloaderDialogClickListener(AppRestrictions owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Build an Intent to start this activity from the Notification
                AppRestrictions context = owner;
                Intent notifierIntent = new Intent(context, context.getClass());
                // CLEAR_TOP brings back an existing instance of the activity instead of stacking a
                // new one. NEW_TASK lets the intent start an activity from a context outside an
                // activity.
                notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int startResult;
                PendingIntent pendingIntent;
                // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that
                // already exists is reused and its extras are replaced.
                pendingIntent = PendingIntent.getActivity(context, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Start the download service (if required)
                try {
                    startResult = n.a(context, pendingIntent, DownloadService.class);
                } catch (final PackageManager.NameNotFoundException e) {
                    Logger.error(AppRestrictions.TAG, "Can't find our own package name.. Something has gone seriously wrong here.");
                    // A missing package counts as a zero result, so no client is attached and no
                    // progress dialog is shown.
                    startResult = 0;
                    e.printStackTrace();
                }
                // If download has started, initialize this activity to show download progress
                if (startResult != 0) {
                    // The client is looked up under "downloader_client_stub". When that slot is
                    // empty, a new d is created and stored back, so later clicks reuse the same
                    // client.
                    ResourceHolder downloaderClientHolder = ResourceHolder.of(owner.context, "downloader_client_stub");
                    owner.downloaderClient = (k) downloaderClientHolder.value;
                    if (owner.downloaderClient == null) {
                        owner.downloaderClient = new d(context, DownloadService.class);
                        downloaderClientHolder.value = owner.downloaderClient;
                    }
                    if (owner.downloaderClient != null)
                        owner.downloaderClient.a(context);
                    // The fragment is shown only when it is not already showing, so a repeated
                    // click leaves it alone. Its "max" argument is LicenseChecker.getMaxProgress
                    // cast to int.
                    if (owner.progressFragment != null && !owner.progressFragment.isShowing()) {
                        Bundle args = new Bundle();
                        args.putInt("max", (int) LicenseChecker.getMaxProgress(context));
                        owner.progressFragment.setArguments(args);
                        owner.progressFragment.show(owner.context, "single_issue_download_progress");
                    }
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                owner.finish();
                break;
        }
    }
}
