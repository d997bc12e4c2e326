package com.alvavex.svenbenny.whitelabelapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.google.android.vending.expansion.downloader.k;

import de.greenrobot.event.EventBus;

/**
 * The entry of a brand sold as a single-issue app: it has no library or store, checks the licence,
 * and once licensed offers to download the issue as an expansion file.
 */
public class AppRestrictions extends FragmentActivity {
    public static final String TAG = AppRestrictions.class.getSimpleName();

    /** Hide the side menu's library and store entries; set once a single-issue brand starts. */
    public static boolean isLibraryDisabled = false;
    public static boolean isStoreDisabled = false;

    FragmentManager context;
    k downloaderClient;
    DownloadProgressFragment progressFragment;
    IssueDownloadManager downloadManager;
    String unpackedIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getSupportFragmentManager();
        progressFragment = new DownloadProgressFragment();
        downloadManager = new IssueDownloadManager(this);
        EventBus.getDefault().register(this);
        LicenseChecker.check(this, new AppRestrictionsLicenseCallback(this));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The app's screen behind runs again by now, and opens the unpacked issue in its reader.
        if (unpackedIssue != null) {
            LoadNewMIBEvent load = new LoadNewMIBEvent();
            load.mMIBPath = unpackedIssue;
            EventBus.getDefault().post(load);
        }
        super.onDestroy();
    }

    /** Back closes the app's screens, as the refusal's OK does, so no store shows behind the check. */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /** Once the issue's package is unpacked, the check and its progress close and the issue opens in the reader. */
    public void onEventMainThread(DecompressEvent event) {
        if (event.isDone && event.result && (ServicePlusManager.instance.localDirectory + getString(R.string.single_issue_id)).equals(event.mDecompressPath)) {
            unpackedIssue = event.mDecompressPath;
            finish();
        }
    }

    /** Tells the user that this copy is not licensed; closing the message closes the app's screens. */
    public void onLicenseDenied() {
        // Back may have closed the app's screens while the check ran.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.single_issue_license_denied_title)
                .setMessage(R.string.single_issue_license_denied_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                })
                .show();
    }

    /** Asks whether to download the issue now. */
    public void onLicenseAllowed() {
        DownloaderDialogClickListener listener = new DownloaderDialogClickListener(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.single_issue_download_title)
                .setMessage(R.string.single_issue_download_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_YES, listener)
                .setNegativeButton(R.string.dialog_button_NO, listener)
                .show();
    }

    /** Fetches the brand's issue package, over mobile data too when allowed. */
    void downloadIssue(boolean overMobileData) {
        String key = getString(R.string.single_issue_id);
        new Thread(overMobileData ? new StartDownloadWithFlagRunnable(this, key) : new StartDownloadRunnable(this, key)).start();
    }
}
