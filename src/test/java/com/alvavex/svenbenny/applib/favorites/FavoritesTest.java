/*
 * Robolectric tests for BookmarkStore: adding, checking and deleting bookmarks, flipping the
 * issue_available column through loadAsync, and the favorites screen of WhiteLabelActivity. That
 * screen lists bookmarks and opens an available one at its page. The store writes on
 * BookmarkInsertThread, BookmarkDeleteThread and BookmarkLoadThread instances, so each test joins
 * those threads before it reads the database. tearDown closes the database helper and clears the
 * store's private static instance by reflection. When an activity was built, tearDown also
 * destroys it and detaches the analytics singleton from the bus.
 */
package com.alvavex.svenbenny.applib.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.issue.ReaderFragment;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static final String ISSUE = "/issues/101";
    private static final String OTHER = "/issues/102";
    private BookmarkStore store;
    private ActivityController<WhiteLabelActivity> controller;

    @Before
    public void setUp() {
        store = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Pausing, stopping and destroying the activity runs its teardown callbacks before the
            // analytics bus registration is checked.
            controller.pause().stop().destroy();
            AnalyticsManager analytics = AnalyticsManager.getInstance();
            // The isRegistered check lets teardown work whether or not the activity started
            // analytics.
            if (EventBus.getDefault().isRegistered(analytics)) {
                EventBus.getDefault().unregister(analytics);
            }
            AnalyticsManager.initialized = false;
        }
        store.helper.close();
        // The private static field is cleared by reflection after the helper is closed above, so
        // this singleton is not carried into the next test.
        Field instance = BookmarkStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits for the store's worker threads. */
    private static void joinStoreThreads() throws InterruptedException {
        // Takes a snapshot of the live threads and joins each store thread for up to five seconds.
        // A thread started after the snapshot, or still running after its five seconds, is not
        // waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BookmarkInsertThread || thread instanceof BookmarkDeleteThread
                    || thread instanceof BookmarkLoadThread) {
                thread.join(5000);
            }
        }
    }

    /**
     * Returns the smallest issue_available across the issue's rows, or -1 when the issue has no
     * rows. min over no rows is SQL NULL, which getInt reads as 0, so count(*) is what tells the
     * two cases apart. For example, rows holding 1 and 0 give 0.
     */
    private int available(String issueId) {
        Cursor c = store.helper.getReadableDatabase().rawQuery(
                "select min(issue_available), count(*) from bookmarks where issue_id = ?", new String[]{issueId});
        c.moveToFirst();
        int result = c.getInt(1) == 0 ? -1 : c.getInt(0);
        c.close();
        return result;
    }

    @Test
    public void addCheckAndDeleteBookmarks() throws Exception {
        // The first add is joined before the same add is repeated, so the duplicate arrives after
        // the original row exists. The count of 4 below, from five adds, shows that an issue and
        // vertical pair is stored once.
        store.addBookmark(ISSUE, "v1", "Cover", 0, 2, true);
        joinStoreThreads();
        store.addBookmark(ISSUE, "v1", "Cover", 0, 2, true);
        store.addBookmark(ISSUE, "v2", "Kickoff", 3, 2, true);
        store.addBookmark(OTHER, "v1", "Old cover", 0, 2, true);
        // A null vertical bookmarks the whole issue. isIssueBookmarked is true for OTHER, but
        // false for ISSUE, which has only vertical bookmarks.
        store.addBookmark(OTHER, null, "Issue 102", 0, 1, true);
        joinStoreThreads();
        assertTrue(store.isVerticalBookmarked(ISSUE, "v1"));
        assertTrue(store.isVerticalBookmarked(ISSUE, "v2"));
        assertFalse(store.isVerticalBookmarked(ISSUE, "v3"));
        assertTrue(store.isIssueBookmarked(OTHER));
        assertFalse(store.isIssueBookmarked(ISSUE));
        Cursor all = store.helper.getReadableDatabase().rawQuery("select * from bookmarks", null);
        assertEquals(4, all.getCount());
        all.close();

        // Deleting with a vertical removes only that row and leaves ISSUE's v2 in place.
        store.deleteBookmark(ISSUE, "v1");
        joinStoreThreads();
        assertFalse(store.isVerticalBookmarked(ISSUE, "v1"));
        assertTrue(store.isVerticalBookmarked(ISSUE, "v2"));

        // Deleting with a null vertical removes all of OTHER's bookmarks, including its v1
        // vertical, and leaves ISSUE untouched.
        store.deleteBookmark(OTHER, null);
        joinStoreThreads();
        assertFalse(store.isVerticalBookmarked(OTHER, "v1"));
        assertFalse(store.isIssueBookmarked(OTHER));
        assertTrue(store.isVerticalBookmarked(ISSUE, "v2"));
    }

    @Test
    public void archiveAndUnpackFlipAvailability() throws Exception {
        store.addBookmark(ISSUE, "v1", "Cover", 0, 2, true);
        store.addBookmark(ISSUE, "v2", "Kickoff", 3, 2, true);
        store.addBookmark(OTHER, "v1", "Old cover", 0, 2, true);
        joinStoreThreads();

        // loadAsync with false sets every ISSUE row to unavailable (min 0) but keeps the
        // bookmarks, while OTHER stays at 1. Calling it with true sets ISSUE back to 1.
        store.loadAsync(ISSUE, false);
        joinStoreThreads();
        assertEquals(0, available(ISSUE));
        assertTrue(store.isVerticalBookmarked(ISSUE, "v2"));
        assertEquals(1, available(OTHER));

        store.loadAsync(ISSUE, true);
        joinStoreThreads();
        assertEquals(1, available(ISSUE));
    }

    @Test
    public void favoritesScreenListsBookmarksAndOpensAnAvailableOneAtItsPage() throws Exception {
        // The favorites screen needs the stub server and a fully set-up activity. The demo issue's
        // files are copied into the app's files folder under 101, so the second bookmark points at
        // a real issue on disk.
        ServicePlusServer.start();
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        WhiteLabelActivity activity = controller.get();
        Path issue = new File(activity.getFilesDir(), "101").toPath();
        Path data = new File("stubs/server/data/issues/101").toPath();
        try (Stream<Path> files = Files.walk(data)) {
            // Files.walk visits a directory before its contents, and copying a directory creates
            // an empty one, so the tree is rebuilt from the top down. The root itself maps to the
            // issue folder through an empty relative path.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, issue.resolve(data.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The false last argument adds OTHER as unavailable and the true one adds the copied issue
        // as available. The list shows them as a disabled row and an enabled row.
        store.addBookmark(OTHER, "v1", "Old cover", 0, 2, false);
        store.addBookmark(issue.toString(), "v3", "Links", 2, 2, true);
        joinStoreThreads();

        FragmentManager fm = activity.getSupportFragmentManager();
        // The brand's start screen first, then the side menu's Favorites.
        StoreTestSupport.await(() -> fm.findFragmentByTag("storelibrary") != null);
        EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.FAVORITES));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fm.findFragmentByTag("favorites").getView().findViewById(R.id.favoritesListView);
        // The adapter fills after the screen is shown, so the test waits until both rows are there
        // before building their views.
        StoreTestSupport.await(() -> list.getAdapter().getCount() == 2);
        View oldCover = list.getAdapter().getView(0, null, list);
        View links = list.getAdapter().getView(1, null, list);
        assertEquals("Old cover", ((TextView) oldCover.findViewById(R.id.vertical_name)).getText().toString());
        assertEquals("Links", ((TextView) links.findViewById(R.id.vertical_name)).getText().toString());
        assertFalse(oldCover.isEnabled());
        assertTrue(links.isEnabled());

        // Clicking the disabled row opens no reader. Clicking the enabled row adds a
        // ReaderFragment tagged content on the bookmarked issue, with the pager on the bookmark's
        // page 2.
        list.performItemClick(oldCover, 0, list.getItemIdAtPosition(0));
        assertNull(fm.findFragmentByTag("content"));
        list.performItemClick(links, 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        ReaderFragment reader = (ReaderFragment) fm.findFragmentByTag("content");
        assertEquals(issue.toString(), reader.issue.path);
        assertEquals(2, ((ViewPager) activity.getWindow().findViewById(R.id.pager)).getCurrentItem());
    }
}
