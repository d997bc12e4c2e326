/*
 * Drives the import and export wizards end to end on Robolectric, against a store started as a
 * fresh process for each test. Each test starts the store, waits for its catalogue, optionally
 * downloads issues by fetching their content and handing the archive to DownloadedFileProcessor,
 * then opens a wizard from the side menu's import/export screen. The helpers step pages with the
 * Next button, idle the main looper after each tap, and poll a page's "running" flag before
 * checking whether it completed. Export writes to the IssueTransfer folder on external storage,
 * where import reads it back.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.magpluswizard.WizardPager;
import com.alvavex.svenbenny.magpluswizard.fragments.WizardFragment;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;
import com.alvavex.svenbenny.whitelabelapplication.wizard.ExportWizardActivity;
import com.alvavex.svenbenny.whitelabelapplication.wizard.ImportWizardActivity;
import com.houstondynamo.dynamomatchdayandroid.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Reassigned by startStore, so tearDown always destroys the activity of the latest start.
     */
    private ActivityController<WhiteLabelActivity> controller;
    private IssueManager manager;

    @Before
    public void setUp() throws Exception {
        // Each test starts with shared storage mounted; a test that needs it missing changes the
        // state after its store has started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startStore();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is stopped before the singletons are forgotten, so nothing it posts reaches
        // the next test's bus.
        controller.pause().stop().destroy();
        StoreTestSupport.forgetSingletons();
        ServicePlusServer.reset();
    }

    private void startStore() throws Exception {
        StoreTestSupport.freshProcess();
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        manager = IssueManager.getInstance();
        // The store's catalogue loads asynchronously; downloadIssues reads a product's contentUrl
        // from it, so tests wait here until product 102 is listed.
        await(() -> manager.issuesAdapter != null && manager.issuesAdapter.findProductById(102L) != null);
    }

    /** Opens the side menu's import/export screen, taps an entry and starts the wizard it asks for. */
    private <T extends FragmentActivity> T openWizard(int button, Class<T> type) {
        // The side menu is driven through the event bus rather than its views; idling the looper
        // lets the activity show the import/export screen before the button is looked up.
        EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.IMPORT_EXPORT));
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(button).performClick();
        // The click only records an intent, so the wizard is built by hand from that same intent
        // after its class is checked.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T wizard = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    private static WizardFragment wizard(FragmentActivity activity) {
        // Assumes the wizard activity hosts exactly one support fragment, the WizardFragment, at
        // index 0.
        return (WizardFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Waits for the work of the wizard's current page. */
    private static Page awaitCurrent(final FragmentActivity activity) throws Exception {
        // Polls until the current page clears its "running" flag, so an asynchronous step has
        // finished before its completion is checked.
        await(() -> !wizard(activity).getWizardModel().currentPage.getData().getBoolean("running"));
        return wizard(activity).getWizardModel().currentPage;
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int item(Activity activity) {
        return ((WizardPager) activity.findViewById(R.id.wizardPager)).getCurrentItem();
    }

    private static File transferFolder() {
        return new File(Environment.getExternalStorageDirectory(), "IssueTransfer");
    }

    private void downloadIssues(long... ids) throws Exception {
        for (long id : ids) {
            // Each archive is written to the cache directory as <id>.mib, for example 101.mib,
            // then processed as a finished download would be.
            File mib = new File(controller.get().getCacheDir(), id + ".mib");
            try (InputStream in = new URL(manager.issuesAdapter.findProductById(id).contentUrl).openStream()) {
                Files.write(mib.toPath(), in.readAllBytes());
            }
            DownloadedFileProcessor.process(mib.getPath(), null);
        }
        // Processing is asynchronous; the count equals the number of ids only when every issue is
        // in the downloads grid.
        await(() -> manager.downloadsAdapter.allProducts.size() == ids.length);
    }

    private ExportWizardActivity exportTicked(int count) throws Exception {
        ExportWizardActivity export = openWizard(R.id.exportButton, ExportWizardActivity.class);
        Button nextButton = (Button) export.findViewById(R.id.nextButton);
        assertFalse(nextButton.isEnabled());
        ListView albums = (ListView) export.findViewById(android.R.id.list);
        for (int i = 0; i < count; i++) {
            // Ticks rows 0 to count-1, using the position as the row id too.
            albums.performItemClick(null, i, i);
        }
        assertTrue(nextButton.isEnabled());
        return export;
    }

    @Test
    public void exportTwoIssuesThenImportThemIntoAStoreWithoutThem() throws Exception {
        downloadIssues(101, 102);
        ExportWizardActivity export = exportTicked(2);
        next(export);
        assertTrue(awaitCurrent(export).isCompleted());
        // No Next tap precedes this: after the first page completes, the pager reaches page index
        // 2 by itself.
        await(() -> item(export) == 2);
        assertTrue(awaitCurrent(export).isCompleted());
        next(export);
        assertTrue(awaitCurrent(export).isCompleted());
        next(export);
        Button done = (Button) export.findViewById(R.id.nextButton);
        assertEquals(export.getString(R.string.wizard_doneButton_text), done.getText().toString());
        done.performClick();
        assertTrue(export.isFinishing());
        // Two ticked issues yield a single file in the transfer folder.
        assertEquals(1, transferFolder().listFiles().length);

        // Another store: the issues are neither on the device nor in its grids.
        String local = ServicePlusManager.instance.localDirectory;
        // The first store is destroyed before its issue folders are deleted; startStore then
        // replaces controller and manager.
        controller.pause().stop().destroy();
        // Issue folders are named by the local directory string followed by the product id.
        deleteTree(new File(local + "101"));
        deleteTree(new File(local + "102"));
        startStore();
        // The downloads adapter may not exist yet when nothing is downloaded, so null counts as
        // empty.
        assertTrue(manager.downloadsAdapter == null || manager.downloadsAdapter.allProducts.isEmpty());

        ImportWizardActivity importer = openWizard(R.id.importButton, ImportWizardActivity.class);
        next(importer);
        assertTrue(awaitCurrent(importer).isCompleted());
        next(importer);
        assertTrue(awaitCurrent(importer).isCompleted());
        next(importer);
        Button nextButton = (Button) importer.findViewById(R.id.nextButton);
        assertTrue(awaitCurrent(importer).isCompleted());
        assertTrue(nextButton.isEnabled());
        // The imported issues must show up in all three grids, not only on disk.
        await(() -> manager.downloadsAdapter.allProducts.size() == 2);
        for (String id : new String[] {"101", "102"}) {
            assertTrue(new File(local + id, "issue.xml").isFile());
            assertTrue(containsFolder(manager.issuesAdapter.allProducts, local + id));
            assertTrue(containsFolder(manager.libraryAdapter.allProducts, local + id));
            assertTrue(containsFolder(manager.downloadsAdapter.allProducts, local + id));
        }

        // Next on the unpacking page offers to leave the import: Cancel stays, OK leaves.
        next(importer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(importer.isFinishing());
        // Cancelling keeps the wizard on page index 3.
        assertEquals(3, item(importer));
        next(importer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(importer.isFinishing());
    }

    @Test
    public void exportWaitsOnTheConnectPageWhileTheSharedStorageIsMissing() throws Exception {
        downloadIssues(101);
        // Removed after the store has started, so only the export's connect step sees storage
        // missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ExportWizardActivity export = exportTicked(1);
        next(export);
        awaitCurrent(export);
        await(() -> item(export) == 2);
        Page connect = awaitCurrent(export);
        assertFalse(connect.isCompleted());
        // The page reports its failure through a "status" string beginning with "Failed".
        assertTrue(connect.getData().getString("status").startsWith("Failed"));
        next(export);
        // Next on an incomplete connect page leaves the pager where it is.
        assertEquals(2, item(export));
    }

    @Test
    public void importWithNoArchiveLeavesNextDisabledOnTheUnpackingPage() throws Exception {
        ImportWizardActivity importer = openWizard(R.id.importButton, ImportWizardActivity.class);
        // The folder exists but holds no archive, so the import has nothing to unpack.
        transferFolder().mkdirs();
        next(importer);
        awaitCurrent(importer);
        next(importer);
        assertFalse(awaitCurrent(importer).isCompleted());
        next(importer);
        assertFalse(awaitCurrent(importer).isCompleted());
        // Next stays disabled while the current page has not completed.
        assertFalse(importer.findViewById(R.id.nextButton).isEnabled());
    }

    private static boolean containsFolder(Iterable<ProductInfo> products, String folder) {
        for (ProductInfo product : products) {
            // Matches on exact string equality, so the folder must be spelled exactly as
            // issueLocation stores it.
            if (folder.equals(product.issueLocation)) {
                return true;
            }
        }
        return false;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, so the loop is skipped and only
        // delete runs.
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }
}
