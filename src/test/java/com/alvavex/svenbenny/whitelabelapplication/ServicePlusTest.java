/*
 * Drives the app's start-up against ServicePlusServer under Robolectric and checks what
 * WhiteLabelApplication, ServicePlusManager and IssueManager make of the replies: grid contents,
 * new-issue badges, the expiry sweep of issue folders and the retry paths after a failed config
 * fetch. Each test first sets up files, preferences, the server's offline flag or connectivity,
 * and only then calls app().onCreate() itself. setUp must therefore have settled and cleared the
 * singletons, the three preference files and the server beforehand. Results cross threads:
 * StoreTestSupport.settle waits for background work, and the main looper is idled or advanced by
 * hand to run posted callbacks and timed retries.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.houstondynamo.dynamomatchdayandroid.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The Service+ jobs as the app joins them: WhiteLabelApplication initialises ServicePlusManager, IssueManager reacts to
 * its events and fills the grids, all against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePlusTest {
    /**
     * Filled by onEvent only while this instance is registered on the default EventBus; only the
     * offline test registers, so in the other tests the list stays empty.
     */
    private final List<NetworkConnectivityEvent> connectivityEvents = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before any test, so every test shares this one server; setUp
        // and tearDown only reset it.
        ServicePlusServer.start();
    }

    /**
     * Each test starts the app itself, once it has set the scene: what Robolectric's own start of the app did is
     * waited for and forgotten, as by a fresh install.
     */
    @Before
    public void setUp() throws Exception {
        // Settling comes before the reset so that background work left running cannot recreate
        // singletons or write preferences after they are cleared.
        StoreTestSupport.settle();
        resetSingletons();
        // Clears the saved Service+ cache (which holds the library under the key "library"), the
        // new-issue badges and the first-start marker; commit rather than apply writes them before
        // the test's onCreate reads them.
        for (String prefs : new String[] {"ServicePlusCache", "Badge New", "firstStart"}) {
            app().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        ServicePlusServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        StoreTestSupport.settle();
        // Runs after every test even though only one registers; dropping the listener keeps a
        // later test's posts out of this instance's list.
        EventBus.getDefault().unregister(this);
        resetSingletons();
        ServicePlusServer.reset();
    }

    /**
     * EventBus finds this method by its name and parameter type, and with no thread mode given
     * calls it on the posting thread.
     */
    public void onEvent(NetworkConnectivityEvent event) {
        connectivityEvents.add(event);
    }

    @Test
    public void configLibraryIssuesAndSubscriptionsLandInTheirGrids() throws Exception {
        // Called only now, after setUp has emptied the caches, so the config, the library and the
        // records all have to come from the server.
        app().onCreate();
        ServicePlusManager spm = ServicePlusManager.instance;
        IssueManager im = IssueManager.getInstance();
        // The config, the library, then the records: these arrive on the background thread, but reach the grids
        // only on the main thread, where the lists lay them out.
        for (int request = 0; request < 3; request++) {
            // Idling the main looper delivers what has been posted there; the empty task submitted
            // to the store executor, awaited for up to 20 seconds, lets the background side
            // advance between idles.
            shadowOf(Looper.getMainLooper()).idle();
            StoreTestSupport.executor().submit(() -> { }).get(20, TimeUnit.SECONDS);
        }
        // Pins the hand-off: all three requests have been served, yet the grid stays empty until
        // the settle below.
        assertTrue(im.issuesAdapter.allProducts.isEmpty());
        StoreTestSupport.settle();
        assertTrue(spm.appConfig.isUpToDate());
        assertEquals(103, spm.appConfig.getInclusiveIssueId());
        assertTrue(spm.library.isUpToDate());
        assertEquals(set(101, 102), ids(im.subscriptionsAdapter));
        assertEquals(set(103, 104), ids(im.archiveAdapter));
        TreeSet<Long> all = ids(im.issuesAdapter);
        assertTrue(all.containsAll(set(101, 102, 103, 104, 202)));
        assertFalse("the active subscription is not offered", all.contains(201L));
        // The four entries from getIssues match the subscriptions and archive grids together,
        // which hold 2 + 2 issues.
        assertEquals(102, im.product.issueId);
        assertEquals("Derby Day", im.product.title);
        assertEquals(4, im.getIssues().size());
    }

    @Test
    public void localIssueFoldersBecomeProductsAtStart() throws Exception {
        // The folder is copied before start so that the start-up scan of the files dir finds issue
        // 104 on disk.
        copyFolder(Paths.get("stubs/server/data/issues/104"), new File(app().getFilesDir(), "issues/104").toPath());
        // An issue.xml that ends with an empty verticals element gives a product without a thumbnail.
        File noVerticals = new File(app().getFilesDir(), "issues/105");
        copyFolder(Paths.get("stubs/server/data/issues/105"), noVerticals.toPath());
        Files.write(new File(noVerticals, "issue.xml").toPath(), "<issue><brand>Dynamo</brand><verticals/></issue>".getBytes());
        // Offline, no library arrives, so the grid can only hold what the folder scan built: the
        // two folders, as the size check below confirms.
        ServicePlusServer.setOffline(true);
        app().onCreate();
        ProductInfo local = null;
        // Any product not from folder 104 must be the 105 one, whose issue.xml was overwritten, so
        // it has no thumbnail.
        for (ProductInfo product : IssueManager.getInstance().issuesAdapter.allProducts) {
            if (product.issueLocation.endsWith("104")) {
                local = product;
            } else {
                assertNull(product.thumbnailUrl);
            }
        }
        assertEquals(2, IssueManager.getInstance().issuesAdapter.allProducts.size());
        assertNotNull(local);
        assertTrue(local.loadedFromDisk);
        assertEquals("Winter Break", local.title);
        assertTrue(local.thumbnailUrl.endsWith("issues/104/verticals/v1/thumbnails/v1_stwt_00.png"));
        // Downloads are only checked after settling, whereas the issues grid above was read right
        // after onCreate.
        StoreTestSupport.settle();
        assertTrue(IssueManager.getInstance().downloadsAdapter.allProducts.contains(local));
    }

    @Test
    public void badgesOneOnFirstStartUpToFiveLater() throws Exception {
        app().onCreate();
        StoreTestSupport.settle();
        SharedPreferences badges = app().getSharedPreferences("Badge New", Context.MODE_PRIVATE);
        // On first start only issue 101 is badged new (TRUE), while 102 to 104 are stored as
        // FALSE.
        assertEquals(Boolean.TRUE, badges.getAll().get("101"));
        for (String id : new String[] {"102", "103", "104"}) {
            assertEquals(Boolean.FALSE, badges.getAll().get(id));
        }
        // Only the badges are cleared, not firstStart, so this refresh is no longer a first start
        // and all four issues come back badged TRUE.
        badges.edit().clear().commit();
        ServicePlusManager.instance.refreshLibrary();
        StoreTestSupport.settle();
        assertEquals(4, badges.getAll().size());
        assertFalse(badges.getAll().containsValue(Boolean.FALSE));
    }

    @Test
    public void expiredIssueIsRemovedAndOneNotYetExpiredStays() throws Exception {
        // Online start: the library the server sends marks 105 as expired and 104 as not yet
        // expired, as the folder checks below show.
        File expired = issueFolder(105);
        File expiring = issueFolder(104);
        // Seeds unread and view-state entries for 105 so the sweep's clean-up of both preference
        // files can be checked.
        app().getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE).edit().putString("105", "105").commit();
        app().getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE).edit().putInt("105", 3).commit();
        app().onCreate();
        StoreTestSupport.settle();
        assertFalse(expired.exists());
        assertTrue(expiring.exists());
        assertFalse(app().getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE).contains("105"));
        assertFalse(app().getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE).contains("105"));
        // One removed issue gives the singular message, shown as a toast.
        assertEquals(app().getString(R.string.expired_issues_dialog_message_sing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unparseableExpiryDateStopsTheSweep() throws Exception {
        // Sweep order follows expiredProducts: 106 has an ISO-8601 date and its folder is deleted;
        // 105's "31.01.2020" is not in that form, and the sweep ends there, leaving its folder and
        // showing no toast.
        File expired = issueFolder(106);
        File unparseable = issueFolder(105);
        // The library saved by the last session is swept at start.
        app().getSharedPreferences("ServicePlusCache", Context.MODE_PRIVATE).edit().putString("library", "{\"expiredProducts\": ["
                + "{\"id\": 106, \"expiryDate\": \"2020-01-31T00:00:00Z\"}, {\"id\": 105, \"expiryDate\": \"31.01.2020\"}]}").commit();
        // Offline, so the cached library is not replaced, and it is the one swept.
        ServicePlusServer.setOffline(true);
        app().onCreate();
        // No settle is needed: the sweep of the cached library has already run by the time
        // onCreate returns.
        assertFalse(expired.exists());
        assertTrue(unparseable.exists());
        assertNull("the sweep stopped before its toast", ShadowToast.getLatestToast());
    }

    @Test
    public void failedFetchOnlineRetriesAMinuteLater() throws Exception {
        ServicePlusServer.setOffline(true);
        app().onCreate();
        StoreTestSupport.settle();
        assertFalse(ServicePlusManager.instance.configReady);
        assertEquals(app().getString(R.string.unable_to_fetch_appconfig), ShadowToast.getTextOfLatestToast());
        ServicePlusServer.setOffline(false);
        // Counts the config requests made so far; the retry is measured against this count.
        int polls = Collections.frequency(ServicePlusServer.requests(), "appconfig");
        // At 59 seconds there is no new request, and one more second brings exactly one, so the
        // retry fires 60 seconds after the failure on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        StoreTestSupport.settle();
        assertEquals(polls, Collections.frequency(ServicePlusServer.requests(), "appconfig"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StoreTestSupport.settle();
        assertEquals(polls + 1, Collections.frequency(ServicePlusServer.requests(), "appconfig"));
        assertTrue(ServicePlusManager.instance.configReady);
        // The retry also brings the library, which is up to date afterwards.
        assertTrue(ServicePlusManager.instance.library.isUpToDate());
    }

    @Test
    public void failedFetchOfflineAsksForTheReceiverAndAReturningNetworkPolls() throws Exception {
        EventBus.getDefault().register(this);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app finds itself without a connection; instead of arming
        // the timer it posts an event whose startBroadcastReceiver is true.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ServicePlusServer.setOffline(true);
        app().onCreate();
        StoreTestSupport.settle();
        assertTrue(connectivityEvents.get(0).startBroadcastReceiver);
        ServicePlusServer.setOffline(false);
        int polls = Collections.frequency(ServicePlusServer.requests(), "appconfig");
        // 61 seconds is past the online retry delay, so an unchanged count shows that no timer was
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StoreTestSupport.settle();
        assertEquals("no retry while offline", polls, Collections.frequency(ServicePlusServer.requests(), "appconfig"));

        NetworkConnectivityEvent back = new NetworkConnectivityEvent();
        back.hasConnection = true;
        // Posting hasConnection = true is what restarts the fetch here; no looper time is
        // advanced.
        EventBus.getDefault().post(back);
        StoreTestSupport.settle();
        assertTrue(ServicePlusManager.instance.configReady);
        assertTrue(IssueManager.getInstance().archiveAdapter.allProducts.size() > 0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static File issueFolder(long id) throws Exception {
        // mkdirs returns false when the folder already exists, so the assertion also catches a
        // folder left over from an earlier test.
        File folder = new File(app().getFilesDir(), "issues/" + id);
        assertTrue(folder.mkdirs());
        // A minimal issue.xml is enough for the folder to count as a local issue.
        Files.write(new File(folder, "issue.xml").toPath(), "<issue/>".getBytes());
        return folder;
    }

    private static void copyFolder(Path from, Path to) throws Exception {
        // Files.walk lists each directory before its contents, so target directories exist before
        // files are copied in; Files.copy fails if a target file already exists.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is turned into a string before resolve, so the source and
                // target paths may come from different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }

    /**
     * A TreeSet makes the comparisons ignore grid order and duplicate ids.
     */
    private static TreeSet<Long> ids(ProductGridAdapter adapter) {
        TreeSet<Long> ids = new TreeSet<>();
        for (ProductInfo product : adapter.allProducts) {
            ids.add(product.issueId);
        }
        return ids;
    }

    private static TreeSet<Long> set(long... ids) {
        TreeSet<Long> set = new TreeSet<>();
        for (long id : ids) {
            set.add(id);
        }
        return set;
    }

    private static void resetSingletons() throws Exception {
        StoreTestSupport.forgetSingletons();
        // Also forgets recorded toasts, so getLatestToast and getTextOfLatestToast only see this
        // test's toasts.
        ShadowToast.reset();
    }
}
