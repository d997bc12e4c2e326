/*
 * Robolectric tests of the licence-check screen AppRestrictions. Each test starts after setUp has
 * built and started the screen and waited until it shows an alert dialog, which is how the check's
 * answer becomes visible. The tests then follow each answer path: the denial dialog closing the
 * screen, an application-error toast, Yes and No in the download dialog, and Back pressed while
 * the check runs. The download test also plays the system download manager's part. It fetches the
 * package itself, writes it to the request's destination and marks it successful, so the progress
 * dialog and the store screen's completion broadcast run as they would on a device.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.alvavex.svenbenny.applib.fragments.ResourceHolder;
import com.alvavex.svenbenny.applib.issue.IssueInfo;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.houstondynamo.dynamomatchdayandroid.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * Kept so the download test can tear the screen down through pause, stop and destroy once it
     * has finished.
     */
    private ActivityController<AppRestrictions> controller;
    private AppRestrictions activity;

    /** Starts the single-issue entry and lets the licence check answer. */
    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshProcess();
        controller = Robolectric.buildActivity(AppRestrictions.class).setup();
        activity = controller.get();
        // The check answers asynchronously, so tests would race it without this wait;
        // getLatestAlertDialog stays null until some dialog has been shown.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void theLicenceServerDeniesAndTheAppCloses() {
        assertFalse(LicenseChecker.isLicensed(activity));
        // The denial path locks the orientation to portrait, so this also proves that path ran.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.single_issue_license_denied_message), shadowOf(dialog).getMessage().toString());
        // The screen must stay open until the user acknowledges the dialog.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The finish caused by the click is queued on the main looper and only runs once the
        // looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApplicationErrorShowsAToastAndFinishes() {
        // The callback is called directly with code 2, bypassing the server, and the test expects
        // that code to take the application-error path.
        new AppRestrictionsLicenseCallback(activity).onResult(2);
        assertEquals(activity.getString(R.string.single_issue_license_app_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesStartsTheDownloadWhoseProgressTheDialogFollowsAndOpensTheIssueOnceUnpacked() throws Exception {
        // The store's screen behind the check unpacks the packages the system has downloaded.
        WhiteLabelActivity store = Robolectric.buildActivity(WhiteLabelActivity.class).setup().get();
        StoreTestSupport.settle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, an id Android never gives and the app reads as none.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/")));
        // Because the dummy request above used up id 0, the app's own request receives a non-zero
        // id.
        new DownloaderDialogClickListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.downloaderClient != null);
        // The same client object must also be held in ResourceHolder under
        // "downloader_client_stub", not just in the activity field.
        assertSame(activity.downloaderClient, ResourceHolder.of(activity.context, "downloader_client_stub").value);
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        assertTrue(activity.progressFragment.isShowing());
        // The progress dialog fetches the brand's issue package over Wi-Fi.
        SharedPreferences viewStates = activity.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
        // The app stores its download id under "101_downloadID" when it queues the request, so
        // polling this key shows the fetch has started.
        await(() -> viewStates.contains("101_downloadID"));
        assertFalse(activity.isFinishing());

        // The system's part: the download manager fetches the package, then says it is complete.
        long id = viewStates.getLong("101_downloadID", 0);
        // Shadow.extract reaches the request's shadow, whose URI, destination, sizes and status
        // the test sets in place of the system.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
        byte[] mib = new URL(request.getUri().toString()).openStream().readAllBytes();
        Files.write(new File(request.getDestination().getPath()).toPath(), mib);
        // Total and so-far sizes are equal, so the progress dialog should read the download as
        // complete.
        request.setTotalSize(mib.length);
        request.setBytesSoFar(mib.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // One simulated second lets the progress dialog poll the download manager and pick up the
        // new byte count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(mib.length, ((ProgressDialog) activity.progressFragment.getDialog()).getProgress());
        // The broadcast carries the id, so the store's receiver can tell which package to unpack.
        store.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Unpacked, the check closes and the app's screen behind opens the issue in its reader.
        await(() -> activity.isFinishing());
        // Destroying the finished check and draining the looper lets the store screen run its
        // queued work before its "content" fragment is read.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        IssueInfo reader = (IssueInfo) store.getSupportFragmentManager().findFragmentByTag("content");
        // The issue is expected in a folder named by its id under the local directory, for example
        // localDirectory followed by "101".
        assertEquals(ServicePlusManager.instance.localDirectory + "101", reader.issue.path);
    }

    /** Tells Back's closing of all the app's screens from closing this one, which Robolectric shows alike. */
    public static class CheckingScreen extends AppRestrictions {
        /**
         * Set only by the override below.
         */
        boolean closedAppScreens;

        @Override
        public void finishAffinity() {
            closedAppScreens = true;
            // Calling super after recording keeps the real finishing behaviour.
            super.finishAffinity();
        }
    }

    @Test
    public void backDuringTheCheckClosesTheAppsScreensAndNoRefusalFollows() throws Exception {
        // Captured first so the test can later prove that no newer dialog was shown.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // Only create() is called, so this second screen is never resumed.
        CheckingScreen checking = Robolectric.buildActivity(CheckingScreen.class).create().get();
        checking.onBackPressed();
        assertTrue(checking.closedAppScreens);
        // The check answers (its refusal handler locks the orientation first); no refusal shows.
        await(() -> checking.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // assertSame shows the latest dialog is still the one from setUp, even after the check
        // answered for the closed screen.
        assertSame(refusal, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noFinishes() {
        // No is expected to close the screen straight away, with no looper idling needed.
        new DownloaderDialogClickListener(activity).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
