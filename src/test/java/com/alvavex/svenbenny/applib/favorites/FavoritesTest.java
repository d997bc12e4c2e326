package com.alvavex.svenbenny.applib.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static final String ISSUE = "/issues/101";
    private static final String OTHER = "/issues/102";
    private BookmarkStore store;
    private final Recorder recorder = new Recorder();

    /** Records the reader requests a tap on the favorites screen posts. */
    public static class Recorder {
        final List<Object> events = new ArrayList<Object>();

        public void onEvent(LoadNewMIBEvent event) {
            events.add(event);
        }

        public void onEvent(JumpEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        store = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(recorder);
        store.helper.close();
        Field instance = BookmarkStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits for the store's worker threads. */
    private static void joinStoreThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BookmarkInsertThread || thread instanceof BookmarkDeleteThread
                    || thread instanceof BookmarkLoadThread) {
                thread.join(5000);
            }
        }
    }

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
        store.addBookmark(ISSUE, "v1", "Cover", 0, 2, true);
        joinStoreThreads();
        store.addBookmark(ISSUE, "v1", "Cover", 0, 2, true);
        store.addBookmark(ISSUE, "v2", "Kickoff", 3, 2, true);
        store.addBookmark(OTHER, "v1", "Old cover", 0, 2, true);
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

        store.deleteBookmark(ISSUE, "v1");
        joinStoreThreads();
        assertFalse(store.isVerticalBookmarked(ISSUE, "v1"));
        assertTrue(store.isVerticalBookmarked(ISSUE, "v2"));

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
    public void favoritesScreenListsBookmarksAndOpensAvailableOnes() throws Exception {
        store.addBookmark(ISSUE, "v2", "Kickoff", 3, 2, true);
        store.addBookmark(OTHER, "v1", "Old cover", 0, 2, true);
        joinStoreThreads();
        store.loadAsync(OTHER, false);
        joinStoreThreads();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FavoritesFragment fragment = new FavoritesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "favorites").commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.favoritesListView);
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        View kickoff = list.getAdapter().getView(0, null, list);
        View oldCover = list.getAdapter().getView(1, null, list);
        assertEquals("Kickoff", ((TextView) kickoff.findViewById(R.id.vertical_name)).getText().toString());
        assertEquals("Old cover", ((TextView) oldCover.findViewById(R.id.vertical_name)).getText().toString());
        assertTrue(kickoff.isEnabled());
        assertFalse(oldCover.isEnabled());

        EventBus.getDefault().register(recorder);
        list.performItemClick(oldCover, 1, list.getItemIdAtPosition(1));
        assertTrue(recorder.events.isEmpty());
        list.performItemClick(kickoff, 0, list.getItemIdAtPosition(0));
        assertEquals(2, recorder.events.size());
        assertEquals(ISSUE, ((LoadNewMIBEvent) recorder.events.get(0)).mMIBPath);
        assertEquals(3, ((JumpEvent) recorder.events.get(1)).mVerticalPosition);
    }
}
