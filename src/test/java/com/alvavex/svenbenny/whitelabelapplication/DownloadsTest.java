/*
 * Follows issue downloads from the tap on a product cell to unpacking, listing, reporting to the
 * server and deletion from the archive. The test plays the download manager's part itself. It
 * reads the download id the app stored under "issueId_downloadID" in the item view-state
 * preferences, marks the shadow request failed or successful, writes the package bytes to the
 * request's destination and broadcasts ACTION_DOWNLOAD_COMPLETE. Per-issue states in the same
 * preferences, keyed by issue id, are read back: 3 after a good package, 99 for one that is not a
 * zip, 1 after deletion and 0 when absent. Package bytes come from each product's contentUrl, and
 * bookmarks are checked by querying their database directly.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.favorites.BookmarkStore;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;
import com.alvavex.svenbenny.whitelabelapplication.library.ArchiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.houstondynamo.dynamomatchdayandroid.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private ActivityController<WhiteLabelActivity> controller;
    private WhiteLabelActivity activity;
    private IssueManager manager;
    private SharedPreferences viewStates;

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshProcess();
        controller = Robolectric.buildActivity(WhiteLabelActivity.class);
        // setup() runs the activity up to resumed, and get() returns it for the helpers.
        activity = controller.setup().get();
        manager = IssueManager.getInstance();
        viewStates = activity.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
        // Robolectric numbers downloads from 0, an id Android never gives and the app reads as none.
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("http://localhost/")));
        // Waits for the config and for issues 101 and 103 in the issues grid, which the tests
        // download.
        await(() -> ServicePlusManager.instance.configReady && product(101) != null && product(103) != null);
        // Lets remaining startup work finish before a test acts.
        StoreTestSupport.settle();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        StoreTestSupport.forgetSingletons();
        ServicePlusServer.reset();
    }

    private ProductInfo product(long id) {
        // The issues grid is null until the library loads; returning null lets await keep polling
        // instead of throwing.
        return manager.issuesAdapter == null ? null : manager.issuesAdapter.findProductById(id);
    }

    private static byte[] issuePackage(ProductInfo product) throws Exception {
        // The stream is closed by try-with-resources even if reading fails.
        try (InputStream in = new URL(product.contentUrl).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps the product cell's Download; returns the cell. */
    private ProductItemView download(ProductInfo product) {
        // The cell is inflated on its own, outside any list, so only its button drives the
        // download.
        ProductItemView cell = (ProductItemView) LayoutInflater.from(activity).inflate(R.layout.issue_list_item, null);
        cell.setProduct(product);
        cell.findViewById(R.id.product_action_button).performClick();
        return cell;
    }

    /** The system's part: the download manager has fetched the file and says so. */
    private void finishDownload(ProductInfo product, byte[] content) throws Exception {
        // Falls back to 0, the placeholder download enqueued in setUp, when the app stored no id.
        long id = viewStates.getLong(product.issueId + "_downloadID", 0);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Shadow.extract gets the request's shadow so its status can be set.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
        // Null content stands for a failed download; only a successful one gets a file at its
        // destination.
        request.setStatus(content == null ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_SUCCESSFUL);
        if (content != null) {
            Files.write(new File(request.getDestination().getPath()).toPath(), content);
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private int state(long id) {
        // 0 when the issue has no stored state.
        return viewStates.getInt(String.valueOf(id), 0);
    }

    /** A bookmark of the issue's first page, with its offline flag. */
    private void bookmark(final String issuePath, boolean available) throws Exception {
        BookmarkStore.getInstance(activity).addBookmark(issuePath, "v1", "Cover", 0, 2, available);
        // Waits until the bookmark reads back before the test goes on.
        await(() -> BookmarkStore.getInstance(activity).isVerticalBookmarked(issuePath, "v1"));
    }

    private boolean bookmarkAvailable(String issuePath) {
        Cursor cursor = BookmarkStore.getInstance(activity).helper.getReadableDatabase()
                .rawQuery("select issue_available from bookmarks where issue_id = ?", new String[] {issuePath});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void downloadIsUnpackedListedAndReported() throws Exception {
        final ProductInfo issue = product(101);
        // The bookmark starts unavailable so the download must flip it.
        bookmark(issue.issueLocation, false);
        ProductItemView cell = download(issue);
        Button action = (Button) cell.findViewById(R.id.product_action_button);
        // The button switches to the downloading text as soon as it is tapped.
        assertEquals(activity.getString(R.string.store_downloading_text), action.getText().toString());

        finishDownload(issue, issuePackage(issue));
        await(() -> state(101) == 3 && manager.downloadsAdapter.allProducts.contains(issue));
        // Unpacked files land under the local directory in a folder named by issue id.
        assertTrue(new File(ServicePlusManager.instance.localDirectory + "101/issue.xml").isFile());
        // Both keys for this download are gone once it is unpacked.
        assertFalse(viewStates.contains("101_downloadID") || viewStates.contains("101_MibId"));
        // The server gets "101:5101", and the bookmark for the issue becomes available.
        await(() -> ServicePlusServer.downloadCompletions().contains("101:5101") && bookmarkAvailable(issue.issueLocation));
        cell.refresh();
        // After refresh the button reads as the read action.
        assertEquals(activity.getString(R.string.store_read_button), action.getText().toString());
    }

    @Test
    public void completionBeforeTheConfigIsSavedAndReplayed() throws Exception {
        ProductInfo issue = product(103);
        // With the config not ready, the completion cannot be reported and must be saved instead.
        ServicePlusManager.instance.configReady = false;
        download(issue);
        finishDownload(issue, issuePackage(issue));
        final SharedPreferences saved = activity.getSharedPreferences("DownloadCompletePreferences", Context.MODE_PRIVATE);
        // Saved as 5103 under "103" while the issue still reaches state 3 without any server
        // report.
        await(() -> saved.getInt("103", 0) == 5103 && state(103) == 3);
        assertTrue(ServicePlusServer.downloadCompletions().isEmpty());

        ServicePlusManager.instance.poll();
        // A poll delivers the config; the saved completion is then sent as "103:5103" and its key
        // removed.
        await(() -> ServicePlusServer.downloadCompletions().contains("103:5103") && !saved.contains("103"));
    }

    @Test
    public void failedDownloadOffersRetryAndCorruptPackageGivesState99() throws Exception {
        ProductInfo issue = product(103);
        ProductItemView cell = download(issue);
        finishDownload(issue, null);
        // A failed download shows a toast and leaves no "103_MibId" key.
        await(() -> "Download Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(viewStates.contains("103_MibId"));
        cell.refresh();
        Button action = (Button) cell.findViewById(R.id.product_action_button);
        // After refresh the same cell offers Retry, and tapping it starts a new download that
        // succeeds.
        assertEquals(activity.getString(R.string.store_retry_button), action.getText().toString());
        action.performClick();
        finishDownload(issue, issuePackage(issue));
        await(() -> state(103) == 3);
        ProductInfo other = product(101);
        download(other);
        // Bytes that are not a zip archive give state 99 instead of 3.
        finishDownload(other, "not a zip".getBytes("UTF-8"));
        await(() -> state(101) == 99);
    }

    /** Unpacks the issues as finished downloads do, then opens the archive with the library's archive button. */
    private ListView openArchive(long... ids) throws Exception {
        for (long id : ids) {
            // Packages are written to the cache as "id.mib" and passed straight to
            // DownloadedFileProcessor, skipping the download manager.
            File mib = new File(activity.getCacheDir(), id + ".mib");
            Files.write(mib.toPath(), issuePackage(product(id)));
            DownloadedFileProcessor.process(mib.getPath(), null);
        }
        // Waits until every given issue is in the downloads grid before opening the archive.
        await(() -> manager.downloadsAdapter.allProducts.size() == ids.length);
        activity.findViewById(R.id.featured_content_archive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.archive_list);
    }

    /** A finger's tap on the row's thumbnail, away from its button. */
    private void tap(ListView list, int position) {
        // Idling before and after lets pending layout and tap handling run, so the row exists and
        // the check state is applied.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Children are only the visible rows, so the position is made relative to the first
        // visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touching 5 pixels in from the row's top-left corner hits its thumbnail rather than
            // its button, so the row is selected instead of acting.
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void tapDelete() {
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void deletingTwoOfThreeDownloadedIssues() throws Exception {
        ListView list = openArchive(101, 102, 104);
        final ProductInfo first = (ProductInfo) list.getItemAtPosition(0);
        final ProductInfo second = (ProductInfo) list.getItemAtPosition(1);
        ProductInfo kept = (ProductInfo) list.getItemAtPosition(2);
        bookmark(first.issueLocation, true);
        // Selecting the first two rows leaves the third as the one kept.
        tap(list, 0);
        tap(list, 1);
        assertEquals(2, list.getCheckedItemCount());
        tapDelete();
        // Deletion only happens after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both folders go, and the first issue's bookmark is marked unavailable.
        await(() -> !new File(first.issueLocation).exists() && !new File(second.issueLocation).exists()
                && !bookmarkAvailable(first.issueLocation));
        // The archive closes, back to the store library.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ArchiveFragment.TAG));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("storelibrary").isVisible());

        // Only the unselected issue stays in the downloads grid, and its folder remains on disk.
        assertEquals(Collections.singleton(kept), manager.downloadsAdapter.allProducts);
        assertTrue(new File(kept.issueLocation).isDirectory());
        // Deleted issues go back to state 1.
        assertEquals(1, state(first.issueId));
        assertEquals(1, state(second.issueId));
    }

    @Test
    public void deleteWithNothingSelectedShowsNoDialog() throws Exception {
        openArchive(101);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        tapDelete();
        // The same dialog object is still the latest, so delete with nothing checked showed none.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
