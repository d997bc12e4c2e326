package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.alvavex.svenbenny.applib.fragments.ResourceHolder;
import com.houstondynamo.dynamomatchdayandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private AppRestrictions activity;

    /** Starts the single-issue entry and lets the licence check answer. */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppRestrictions.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void theLicenceServerDeniesAndTheAppCloses() {
        assertFalse(LicenseChecker.isLicensed(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.single_issue_license_denied_message), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApplicationErrorShowsAToastAndFinishes() {
        new AppRestrictionsLicenseCallback(activity).onResult(2);
        assertEquals(activity.getString(R.string.single_issue_license_app_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesStartsTheDownloadServiceConnectsTheClientAndShowsProgress() throws Exception {
        new DownloaderDialogClickListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.downloaderClient != null);
        assertSame(activity.downloaderClient, ResourceHolder.of(activity.context, "downloader_client_stub").value);
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        assertTrue(activity.progressFragment.isShowing());
        // The progress dialog fetches the brand's issue package over Wi-Fi.
        await(() -> activity.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE).contains("101_downloadID"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noFinishes() {
        new DownloaderDialogClickListener(activity).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
