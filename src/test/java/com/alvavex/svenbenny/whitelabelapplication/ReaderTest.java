/*
 * Robolectric tests of the issue reader inside the main store screen. Setup waits for the service
 * config, marks issue 101 unread, and then calls open. open unzips the issue package from the
 * service URL into the local directory, posts a LoadNewMIBEvent, and captures the "content" reader
 * fragment and its pager. Input reaches the views as the system delivers it: taps, held presses
 * and drags dispatch MotionEvents and then advance the main looper in 20 ms frames, and settle
 * also calls computeScroll so scrollers run to their end. find walks the view tree for visible
 * views of a type, and area picks a clickable item by its content description. tearDown clears
 * static stores and singletons so each test begins clean.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.favorites.BookmarkStore;
import com.alvavex.svenbenny.applib.issue.ReaderFragment;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.layout.BlockViewBuilder;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.ClickableItem;
import com.alvavex.svenbenny.mibkit.model.ImageElement;
import com.alvavex.svenbenny.mibkit.model.Popup;
import com.alvavex.svenbenny.mibkit.popups.BlockFragment;
import com.alvavex.svenbenny.mibkit.popups.BlockPopupFragment;
import com.alvavex.svenbenny.mibkit.popups.PageItem;
import com.alvavex.svenbenny.mibkit.popups.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.InnerPager;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.OverlayView;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader as the app opens it: the stand-in's package of issue 101 unpacked as a download,
 * then a LoadNewMIBEvent. The 384x512 screen shows the 768x1024 issue at scale 0.5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w384dp-h512dp-mdpi")
public class ReaderTest {
    private ActivityController<WhiteLabelActivity> controller;
    private WhiteLabelActivity activity;
    /**
     * Reassigned by every call to open, so after a second issue is opened this refers to the new
     * reader.
     */
    private ReaderFragment reader;
    private IssueViewPager pager;

    @Before
    public void openIssue() throws Exception {
        StoreTestSupport.freshProcess();
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        await(() -> ServicePlusManager.instance.configReady);
        // Written before opening, so the first test can check that opening the issue removed the
        // unread mark.
        activity.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE).edit().putString("101", "101").commit();
        open("101");
    }

    /** Unpacks the stand-in's package of the issue as a download would, then opens it as a Read tap does. */
    private void open(String id) throws Exception {
        // The issue is unpacked into a folder named by its id under the local directory, which is
        // the path the reader is then told to load.
        File folder = new File(ServicePlusManager.instance.localDirectory, id);
        // The package address is the service base URL plus "content/<id>.mib", for example
        // "content/101.mib", read as a zip stream.
        try (ZipInputStream zip = new ZipInputStream(new URL(activity.getString(R.string.service_plus_url) + "content/" + id + ".mib").openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                // Parents are created for every entry, so a file can be written even when its
                // folder's own entry comes later or is absent.
                file.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    // On a ZipInputStream, readAllBytes reads only to the end of the current
                    // entry, not the whole package.
                    Files.write(file.toPath(), zip.readAllBytes());
                }
            }
        }
        LoadNewMIBEvent event = new LoadNewMIBEvent();
        event.mMIBPath = folder.getPath();
        EventBus.getDefault().post(event);
        // Five frames (100 ms) give the event's handler time to put the reader in place and lay it
        // out before the fragment is looked up.
        frames(5);
        reader = (ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
        pager = (IssueViewPager) reader.getView().findViewById(R.id.pager);
    }

    @After
    public void tearDown() throws Exception {
        // Static state outlives the activity under Robolectric, so it is cleared after the screen
        // is destroyed.
        controller.pause().stop().destroy();
        PageItem.statusStore = null;
        // The BookmarkStore singleton is cleared by reflection on its static field "instance", so
        // the next getInstance builds a fresh store.
        Field store = BookmarkStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        StoreTestSupport.forgetSingletons();
        ServicePlusServer.reset();
    }

    /**
     * Each frame advances main-looper time by 20 ms, running whatever falls due; frames(5) covers
     * 100 ms.
     */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the frames of a page turn; computeScroll stands for the draw passes. */
    private static void settle(View scrolling) {
        // Forty frames add up to 800 ms. computeScroll after each frame moves a running scroller
        // forward, which drawing would normally do.
        for (int i = 0; i < 40; i++) {
            frames(1);
            scrolling.computeScroll();
        }
    }

    private PageItem page() {
        // Reads the adapter's currentPage, so the result follows the pager's latest page change.
        return ((IssuePagerAdapter) pager.getAdapter()).currentPage;
    }

    private void post(Object event) {
        EventBus.getDefault().post(event);
        // Each posted event is followed by a full settle, so a page turn it starts has ended
        // before the test asserts.
        settle(pager);
    }

    private void jump(int position, String path) {
        JumpEvent jump = new JumpEvent();
        jump.mVerticalPosition = position;
        jump.mPath = path;
        post(jump);
    }

    private void tap(float x, float y) {
        tap(x, y, 0);
    }

    /** A finger held for some frames at screen point x, y, through the window as the system delivers it. */
    private void tap(float x, float y, int heldFrames) {
        // Down and up share one down time; the up's event time is taken after the held frames plus
        // 50 ms, so a longer hold gives a longer press.
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(heldFrames);
        window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Twenty frames (400 ms) plus a pager settle let any delayed tap handling and the page
        // turn it causes finish.
        frames(20);
        settle(pager);
    }

    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Taps the view's centre on screen, that is its on-screen location plus half its width and
        // height.
        tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only visible views are collected, but the search still descends into hidden groups, so a
        // visible child under a hidden parent is still returned.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static ClickableItem area(View root, String label) {
        for (ClickableItem item : find(root, ClickableItem.class)) {
            // The first match in depth-first order wins when two items share a label.
            if (label.equals(item.getContentDescription())) {
                return item;
            }
        }
        throw new AssertionError("no area " + label);
    }

    @Test
    public void openedIssueShowsItsVerticalsAsPagesAndJumps() {
        assertFalse(activity.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE).contains("101"));
        // The issue has four verticals, so the pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());

        PageItem cover = page();
        // Scale 0.5 is the 384-wide screen divided by the 768-wide issue.
        assertEquals(0.5f, cover.pageScale, 0f);
        assertEquals(View.GONE, cover.tower.getVisibility());
        assertEquals(2, cover.deck.getCount());
        // The cover image's 768x1024 size at scale 0.5 gives 384x512, the whole screen.
        ImageView image = find(cover.deck.findViewById(0), ImageView.class).get(0);
        assertEquals(384, image.getWidth());
        assertEquals(512, image.getHeight());

        jump(3, null);
        assertEquals(3, pager.getCurrentItem());
        // A jump by path selects the vertical "/v2", which is page 1; the position 0 inside it
        // does not move the pager.
        jump(0, "/v2");
        assertEquals(1, pager.getCurrentItem());
        jump(0, "/v9");
        // Position 7 lies beyond the four pages, and "/v9" matches no vertical.
        jump(7, null);
        assertEquals("an unknown vertical or position moves nothing", 1, pager.getCurrentItem());
    }

    @Test
    public void towerStacksItsBlocksAndThePanZoomImageZooms() {
        jump(1, null);
        assertEquals(View.GONE, page().deck.getVisibility());
        TowerContentView content = (TowerContentView) page().tower.getChildAt(0);
        // header 256, stadium 512, web block 400, inline popup 192 and fragment 256, at scale 0.5
        assertEquals(808, content.getMinimumHeight());
        // A fragment block's view sits two parents below the tower's content view, which shows
        // that the fragment is placed inside the tower.
        assertEquals(content, page().getChildFragmentManager().getFragments().get(0).getView().getParent().getParent());
        assertEquals(1, find(content, WebView.class).size());
        OverlayView stadium = find(content, OverlayView.class).get(0);
        // A top margin of 128 is the 256 header height times the 0.5 scale, so the stadium sits
        // right below the header.
        assertEquals(128, ((FrameLayout.LayoutParams) stadium.getLayoutParams()).topMargin);
        stadium.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888)));
        // the focus zoom (image 384 shown from 96 natural pixels: 4) is kept within 1..2.5
        assertEquals(2.5f, stadium.getZoom(), 0f);
        // A click resets the zoom to 1, and a long click goes back to the 2.5 focus zoom.
        stadium.performClick();
        assertEquals(1f, stadium.getZoom(), 0f);
        stadium.performLongClick();
        assertEquals(2.5f, stadium.getZoom(), 0f);
        // Forty held frames (800 ms) at the page centre count as a long press.
        tap(192, 300, 40);
        assertTrue("a long press brings back the action bar", activity.getActionBar().isShowing());
        jump(3, null);
        int[] at = new int[2];
        area(page().getView(), "Cover").getLocationOnScreen(at);
        // The offset of 10, 10 from the link's top-left corner keeps the press inside the "Cover"
        // area.
        tap(at[0] + 10, at[1] + 10, 40);
        assertFalse("a long press on a link hides it again, once", activity.getActionBar().isShowing());
    }

    @Test
    public void hotZonesTurnPagesAndTheContentsJumpAndClose() {
        // At x 380, next to the right edge of the 384-wide screen, a tap turns forward. The tap at
        // x 4 turns back, and x 192 in the middle turns nothing.
        tap(380, 300);
        assertEquals(1, pager.getCurrentItem());
        tap(380, 300);
        assertEquals(2, pager.getCurrentItem());
        tap(4, 300);
        assertEquals(1, pager.getCurrentItem());
        tap(192, 300);
        assertEquals("a tap inside the page moves nothing", 1, pager.getCurrentItem());

        // A tap at the top of the screen (y 4) is expected to open the contents dialog tagged
        // "toc".
        tap(192, 4);
        TocDialogFragment toc = (TocDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("toc");
        area(toc.getView(), "Links").performClick();
        frames(5);
        // The "Links" entry of the contents leads to page 2, and choosing it also closes the
        // dialog.
        assertEquals(2, pager.getCurrentItem());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("toc"));

        jump(3, null);
        // On page 3 this point is both inside the right hot zone and on a link; the link's jump to
        // page 0 wins, and no page turn follows.
        tap(380, 126);
        assertEquals("a link in a hot zone only jumps", 0, pager.getCurrentItem());
    }

    @Test
    public void deckRunsTriggeredTransitionsAndSnapsDrags() {
        DeckViewPager deck = page().deck;
        // The "Open" area triggers the transition to slide 1. The deck then scrolls vertically by
        // 512, one screen height.
        tap(area(deck.findViewById(0), "Open"));
        settle(deck);
        assertEquals(1, deck.getCurrentItem());
        assertEquals(512, deck.getScrollY());
        assertEquals("the slide left behind is reset", 1f, deck.findViewById(0).getAlpha(), 0f);

        InnerPager slideshow = find(deck.findViewById(1), InnerPager.class).get(0);
        int[] at = new int[2];
        slideshow.getLocationOnScreen(at);
        // The 160 px leftward drag goes through the window, so normal touch routing decides that
        // the slideshow, not the issue pager or the deck, takes it.
        drag(activity.getWindow().getDecorView(), at[0] + 180, at[1] + 100, at[0] + 20, at[1] + 100);
        settle(slideshow);
        assertEquals("the slideshow takes the sideways drag", 1, slideshow.getCurrentItem());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, deck.getCurrentItem());

        // A 20 px drag is too short to change slides, while the 420 px drag from y 60 to y 480
        // returns to slide 0 with no scroll left.
        drag(deck, 200, 100, 200, 120);
        assertEquals("a short drag springs back", 1, deck.getCurrentItem());
        drag(deck, 200, 60, 200, 480);
        assertEquals(0, deck.getCurrentItem());
        assertEquals(0, deck.getScrollY());
        tap(192, 300, 40);
        assertTrue("a long press on a deck brings back the action bar", activity.getActionBar().isShowing());
    }

    /**
     * Sends a down, then ten moves 100 ms apart that step evenly from start to end (from y 60 to y
     * 480 each step is 42 px), then an up at 1100 ms. The events go straight to the given view,
     * and no frames pass between them.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, toY, 0));
        settle(view);
    }

    @Test
    public void popupLinksShowModalAndInlinePopups() {
        jump(2, null);
        tap(area(page().getView(), "Line-up"));
        BlockPopupFragment popup = (BlockPopupFragment) activity.getSupportFragmentManager().findFragmentByTag("popup");
        // 300x400 is more than half of the 384x512 screen, so a tap closes it
        popup.getView().performClick();
        frames(5);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("popup"));
        AlvaVexVideoView anthem = find(page().getView(), AlvaVexVideoView.class).get(0);
        // The first tap on the anthem link starts the video, and a second tap on the same link
        // stops it.
        tap(area(page().getView(), "Club anthem"));
        assertTrue(anthem.isPlaying());
        tap(area(page().getView(), "Club anthem"));
        assertFalse(anthem.isPlaying());

        jump(1, null);
        InlinePopupView facts = find(page().getView(), InlinePopupView.class).get(0);
        PopupEvent event = new PopupEvent();
        event.mPopup = "facts";
        // The action "hide" hides the inline popup named "facts". The same event object sent again
        // with a null action shows it once more.
        event.mAction = "hide";
        post(event);
        assertEquals(View.GONE, facts.getVisibility());
        event.mAction = null;
        post(event);
        assertEquals(View.VISIBLE, facts.getVisibility());
    }

    @Test
    public void blockFragmentShowsOneBlockInsideItsPadding() {
        jump(1, null);
        Block header = page().content.getTower().blocks.get(0);
        // The padding is set on the model before the fragment is built, so it shows up in the
        // block's layout margins.
        header.paddingLeft = 10;
        header.paddingTop = 20;
        Fragment fragment = BlockFragment.newInstance(header);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) find(fragment.getView(), ImageView.class).get(0).getLayoutParams();
        // The block spans the full 384-wide screen, and its margins equal the padding values 10
        // and 20.
        assertEquals(384, params.width);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
    }

    @Test
    public void favoritesFromTheMenuAddTheCurrentPageOnceAndMarkIt() throws Exception {
        jump(2, null);
        // An overlay alpha of 0 means the page is not yet marked as a favourite.
        assertEquals(0f, page().overlay.getAlpha(), 0f);
        // The options menu is built by hand on a RoboMenu, so clickMenuItem can find the
        // favourites item.
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        frames(5);
        DialogFragment favorites = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("favorites");
        View plus = favorites.getView().findViewById(R.id.favorites_plus_button);
        plus.performClick();
        BookmarkStore store = BookmarkStore.getInstance(activity);
        // Page 2 holds the vertical "v3". The wait is needed because both the bookmark write and
        // the overlay's change to full alpha complete asynchronously.
        await(() -> store.isVerticalBookmarked(reader.issue.path, "v3") && page().overlay.getAlpha() == 1f);
        // A second add for the same page must not store a duplicate; it only shows the "already
        // added" toast.
        plus.performClick();
        assertEquals(activity.getString(R.string.favorites_already_added), ShadowToast.getTextOfLatestToast());
        ListView rows = favorites.getView().findViewById(R.id.bookmarksListView);
        await(() -> rows.getAdapter().getCount() == 1);
        jump(0, null);
        // After a jump to page 0, choosing the single bookmark row should return to page 2 and
        // close the dialog.
        rows.performItemClick(null, 0, 0);
        settle(pager);
        assertEquals(2, pager.getCurrentItem());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("favorites"));

        // With statusStore cleared, refreshing the page is expected to drop the favourite mark
        // again.
        PageItem.statusStore = null;
        page().refreshStatus();
        await(() -> page().overlay.getAlpha() == 0f);
    }

    @Test
    public void anIssueOpenedOverAnotherReplacesItAndGetsItsOwnFavorites() throws Exception {
        // The first issue's path is kept to prove later that its favourites stay separate from the
        // new issue's.
        String first = reader.issue.path;
        jump(3, null);
        post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
        open("102");
        // A right hot-zone tap moves the new issue to page 1, the vertical "v2" that is then
        // bookmarked.
        tap(380, 300);
        assertEquals(1, pager.getCurrentItem());
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        frames(5);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("favorites")).getView()
                .findViewById(R.id.favorites_plus_button).performClick();
        BookmarkStore store = BookmarkStore.getInstance(activity);
        await(() -> store.isVerticalBookmarked(reader.issue.path, "v2"));
        // The bookmark belongs only to the new issue's "v2"; neither its "v1" nor the first
        // issue's "v2" gets one.
        assertFalse(store.isVerticalBookmarked(reader.issue.path, "v1") || store.isVerticalBookmarked(first, "v2"));
        // Opening over an existing reader replaces it rather than adding a second ReaderFragment.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(ReaderFragment.class::isInstance).count());
        post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.NOW_READING));
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.contentFrame);
        // NOW_READING must bring the reader's view back as the top, last child of the content
        // frame.
        assertEquals(reader.getView(), frame.getChildAt(frame.getChildCount() - 1));
    }

    @Test
    public void panZoomBlockNeedsAnImageAndSitsAtItsPopupsOrigin() {
        Block block = new Block();
        block.maxZoom = 2f;
        block.elements.add(new ClickableArea());
        FrameLayout container = new FrameLayout(activity);
        // A block with a maxZoom but no image builds nothing: the list is empty and the container
        // gets no children.
        assertTrue(BlockViewBuilder.build(reader, container, block, new FrameLayout.LayoutParams(100, 100), 1f, null).isEmpty());
        assertEquals(0, container.getChildCount());

        block.popup = new Popup();
        ImageElement image = new ImageElement();
        image.uri = Uri.parse("file:///stadium.png");
        block.elements.add(image);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.setMargins(30, 40, 0, 0);
        // With a popup and an image, the margins of 30 and 40 are expected on the popup itself,
        // while the zoom view inside it sits at 0, 0.
        View popup = BlockViewBuilder.build(reader, container, block, params, 1f, null).get(0);
        FrameLayout.LayoutParams zoom = (FrameLayout.LayoutParams) find(popup, OverlayView.class).get(0).getLayoutParams();
        assertEquals(0, zoom.leftMargin);
        assertEquals(0, zoom.topMargin);
    }
}
