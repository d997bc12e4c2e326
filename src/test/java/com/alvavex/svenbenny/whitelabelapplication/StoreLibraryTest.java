/*
 * Exercises the store library screen of WhiteLabelActivity under Robolectric: its three tabbed
 * grids fed by IssueManager, the product cell buttons, search, the banner pager, featured content,
 * deep-link previews, the subscriptions popup and the unread-issues list. startApp resets the
 * process state, builds the activity, and waits until the server's data has filled and priced the
 * grids. Only then does it register Posts, so the recorded events are the ones each test's own
 * actions cause. Cells are found by walking the view tree for a shown ProductItemView with a given
 * title, and their button state is driven through the "AlvaVexStoreItemViewStates" preferences.
 * closeApp unregisters first, then destroys the activity and clears the singletons and the server.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import com.alvavex.svenbenny.serviceplus.pojos.Issue;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.StoreLibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.library.ArchiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.library.BannerFragment;
import com.alvavex.svenbenny.whitelabelapplication.library.UnreadIssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.houstondynamo.dynamomatchdayandroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

/**
 * The 480 by 1600 dp screen sets how many grid cells are laid out, and find only returns cells
 * that are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class StoreLibraryTest {
    /**
     * Kept for recreate and for the pause, stop and destroy in closeApp.
     */
    private ActivityController<WhiteLabelActivity> controller;
    private WhiteLabelActivity activity;
    /**
     * Fetched after freshProcess, so it is the instance the new activity works with.
     */
    private IssueManager manager;
    private final Posts posts = new Posts();

    /** Records the events the store library posts. */
    public static class Posts {
        /**
         * Kept in posting order; the tests index into it, so it must start empty, which is why it
         * is registered only after start-up has settled.
         */
        final List<Object> events = new ArrayList<Object>();

        public void onEvent(PurchaseProductEvent event) { events.add(event); }

        public void onEvent(LoadNewMIBEvent event) { events.add(event); }

        public void onEvent(SearchEvent event) { events.add(event); }

        public void onEvent(InternalLinkEvent event) { events.add(event); }

        /**
         * Exceptions thrown in subscribers arrive here too, so one would show up as an extra entry
         * and break the index- and size-based checks.
         */
        public void onEvent(SubscriberExceptionEvent event) { events.add(event); }
    }

    @Before
    public void startApp() throws Exception {
        // Must come before getInstance so the manager is not one left from an earlier test.
        StoreTestSupport.freshProcess();
        manager = IssueManager.getInstance();
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        // The brand start screen is the store library; the grids fill from the stand-in server, and
        // again once the active subscription the store does not own is dropped (201 then is for sale).
        await(() -> store() != null && store().getView() != null && priced(104L) && priced(201L)
                && cell("Winter Break") != null);
        // Settling after the await lets background work still in flight post its events before
        // Posts starts recording.
        StoreTestSupport.settle();
        EventBus.getDefault().register(posts);
    }

    @After
    public void closeApp() throws Exception {
        EventBus.getDefault().unregister(posts);
        // The activity is taken down before the singletons it uses are forgotten.
        controller.pause().stop().destroy();
        StoreTestSupport.forgetSingletons();
        ServicePlusServer.reset();
    }

    /**
     * Null means the product is not in the grid or the store has not priced it yet.
     */
    private boolean priced(long id) {
        ProductInfo product = manager.libraryAdapter.findProductById(id);
        return product != null && product.price != null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StoreLibraryFragment store() {
        // Null until the activity has added the fragment under this tag.
        return (StoreLibraryFragment) activity.getSupportFragmentManager().findFragmentByTag("storelibrary");
    }

    /**
     * Positions 0 to 2 are the All issues, My issues and Downloaded tabs, as tabsShowTheGrids
     * checks.
     */
    private Fragment tab(int position) {
        ViewPager pager = (ViewPager) store().getView().findViewById(R.id.store_library_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The first shown cell (or preview page) in view with this title. */
    static ProductItemView find(View view, String title) {
        // isShown also requires every ancestor to be visible, so cells in a hidden tab or frame
        // are skipped.
        if (view instanceof ProductItemView && view.isShown()
                && title.equals(((TextView) view.findViewById(R.id.product_title)).getText().toString())) {
            return (ProductItemView) view;
        }
        // Depth-first in child index order, so when two shown cells share a title, the first one
        // reached is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProductItemView found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ProductItemView cell(String title) {
        // Tab 0 is the All issues grid.
        return find(tab(0).getView(), title);
    }

    static Button button(View cell) {
        return (Button) cell.findViewById(R.id.product_action_button);
    }

    static String label(View cell) {
        return button(cell).getText().toString();
    }

    private static SharedPreferences viewStates(View cell) {
        // Key "<id>" holds a cell's state (3 reads as unpacked, 99 gives Retry), and
        // "<id>_downloadID" holds its DownloadManager id.
        return cell.getContext().getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
    }

    @Test
    public void tabsShowTheGrids() {
        ViewPager pager = (ViewPager) store().getView().findViewById(R.id.store_library_pager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] titles = {"All issues", "My issues", "Downloaded"};
        ProductGridAdapter[] grids = {manager.libraryAdapter, manager.subscriptionsAdapter, manager.downloadsAdapter};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            ListView list = (ListView) tab(i).getView().findViewById(R.id.store_library_issues);
            Object adapter = list.getAdapter();
            // ListView wraps its adapter in a HeaderViewListAdapter when it has headers or
            // footers; unwrapping lets assertSame compare the grid adapter itself.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            assertSame(grids[i], adapter);
        }
        assertNotNull(find(tab(1).getView(), "Season Opener"));

        // A product released on the day of another is kept beside it.
        ProductInfo sameDay = new ProductInfo();
        // A product sharing 104's release date; getting the same object back shows the add neither
        // dropped nor replaced it on the tie.
        sameDay.productType = 0;
        sameDay.issueId = 106;
        sameDay.releaseDate = manager.libraryAdapter.findProductById(104L).releaseDate;
        manager.libraryAdapter.addProduct(sameDay);
        assertSame(sameDay, manager.libraryAdapter.findProductById(106L));
    }

    @Test
    public void buyAndDownload() {
        // Not entitled and sold by the store: Buy with the price.
        ProductItemView winterBreak = cell("Winter Break");
        // The button shows the store's price, not a Buy label, and a click posts
        // PurchaseProductEvent.
        assertEquals("$1.99", label(winterBreak));
        button(winterBreak).performClick();
        assertEquals("Winter Break", ((PurchaseProductEvent) posts.events.get(0)).mProduct.title);
        // Not sold by the store: the grid offers it free.
        assertEquals("Free", label(cell("Cup Run")));

        ProductItemView seasonOpener = cell("Season Opener");
        assertEquals("Download", label(seasonOpener));
        button(seasonOpener).performClick();
        // The click stores the DownloadManager id under 101_downloadID; the default 0 would mean
        // nothing was enqueued.
        long downloadId = viewStates(seasonOpener).getLong("101_downloadID", 0);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(downloadId);
        // start() is called here to get the base URL; the request points at content/<id>.mib on
        // that server.
        assertEquals(ServicePlusServer.start().getBaseUrl() + "content/101.mib", shadowOf(request).getUri().toString());
        // The label changes at once after the click.
        assertEquals("Downloading…", label(seasonOpener));
    }

    @Test
    public void unpackedIssueReadsAndFailedOneRetries() {
        // View state 3 (unpacked) gives Read, also when the grid draws a free product again.
        viewStates(cell("Cup Run")).edit().putInt("103", 3).commit();
        // Notifying and idling redraws the grid, so the free product's cell reads the state again.
        manager.libraryAdapter.notifyDataSetChanged();
        idle();
        assertEquals("Read", label(cell("Cup Run")));
        button(cell("Cup Run")).performClick();
        // Read posts LoadNewMIBEvent with the issue root path followed by the id.
        assertEquals(ServicePlusManager.instance.issueRootPath + "103", ((LoadNewMIBEvent) posts.events.get(0)).mMIBPath);

        ProductItemView seasonOpener = cell("Season Opener");
        // No redraw is forced here, so the cell must update its button when the preference
        // changes.
        viewStates(seasonOpener).edit().putInt("101", 99).commit();
        assertEquals("Retry", label(seasonOpener));
        button(seasonOpener).performClick();
        // Retry enqueues a new download and stores its id again.
        assertTrue(viewStates(seasonOpener).contains("101_downloadID"));
    }

    @Test
    public void searchFiltersEveryGridAndAClearedSearchShowsAll() throws Exception {
        RoboMenu menu = new RoboMenu(activity);
        // The options menu is inflated into a RoboMenu so the search item can be found and
        // expanded.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem search = menu.findItem(R.id.search);
        search.expandActionView();
        assertTrue(((SearchEvent) posts.events.get(0)).searchIsOpen);
        View header = activity.findViewById(R.id.bannerFrame);
        assertEquals(View.GONE, header.getVisibility());
        // While search is open, the Downloaded tab's empty text uses the search wording.
        TextView empty = (TextView) tab(2).getView().findViewById(R.id.empty_view_text);
        assertEquals("No issues match your search", empty.getText().toString());

        SearchView searchView = (SearchView) search.getActionView();
        searchView.setQuery("derby", false);
        ProductGridAdapter grid = manager.libraryAdapter;
        // Filtering completes asynchronously, so the test polls: getItem(1) being null means at
        // most one match remains, and after clearing, a non-null getItem(4) means at least five
        // products are back.
        await(() -> grid.getItem(1) == null);
        assertEquals("Derby Day", ((ProductInfo) grid.getItem(0)).title);
        searchView.setQuery("", false);
        await(() -> grid.getItem(4) != null);
        assertNotNull(cell("Winter Break"));

        search.collapseActionView();
        assertFalse(((SearchEvent) posts.events.get(1)).searchIsOpen);
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void searchInAScreenRemadeByAConfigurationChangeFailsNoTab() throws Exception {
        // recreate replaces the activity; a single recorded event afterwards shows that no
        // SubscriberExceptionEvent was posted, since Posts records those too.
        controller.recreate();
        activity = controller.get();
        idle();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        menu.findItem(R.id.search).expandActionView();
        assertEquals(1, posts.events.size());
        assertTrue(((SearchEvent) posts.events.get(0)).searchIsOpen);
    }

    @Test
    public void bannersRotateAndFollowTheirLinks() throws Exception {
        BannerViewPager pager = (BannerViewPager) activity.findViewById(R.id.bannerView);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerPagerIndicator).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // Five seconds on the main looper turn the pager from page 0 to page 1.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Touching pauses the rotation.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());

        // The banner fragments live in tab 0's child fragment manager, not the activity's.
        for (Fragment fragment : tab(0).getChildFragmentManager().getFragments()) {
            fragment.getView().performClick();
        }
        // The web link opens in a chooser; the internal one previews issue 102.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        await(() -> find(store().getView().findViewById(R.id.store_preview_frame), "Derby Day") != null);

        // A banner without a link does nothing.
        BannerFragment noLink = BannerFragment.newInstance(new Banner(new JSONObject().put("image", "x.png")));
        activity.getSupportFragmentManager().beginTransaction().add(noLink, "nolink").commitNow();
        // Cleared so that only what this click posts is counted.
        posts.events.clear();
        noLink.getView().performClick();
        assertTrue(posts.events.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void featuredContentFollowsTheFeaturedProductAndArchiveOpens() throws Exception {
        View featured = tab(0).getView().findViewById(R.id.featured_content_view);
        assertEquals(View.VISIBLE, featured.getVisibility());
        assertNotNull(find(featured, "Derby Day"));
        ProductInfo saved = manager.product;
        // Setting the product and calling each observer is how a featured change is announced; the
        // saved product is put back afterwards, and the view keeps showing Season Opener.
        manager.product = manager.libraryAdapter.findProductById(101L);
        for (FeaturedListener listener : manager.observers) {
            listener.onFeaturedContentChanged();
        }
        idle();
        manager.product = saved;
        assertNotNull(find(featured, "Season Opener"));

        // A finished, successful DecompressEvent makes the archive button visible.
        DecompressEvent event = new DecompressEvent();
        event.isDone = true;
        event.result = true;
        event.mMIBPath = "package.mib";
        event.mDecompressPath = "unpacked";
        EventBus.getDefault().post(event);
        idle();
        View archiveButton = activity.findViewById(R.id.featured_content_archive_button);
        assertEquals(View.VISIBLE, archiveButton.getVisibility());
        archiveButton.performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ArchiveFragment.TAG));

        // Back returns to the store library with its banners.
        activity.onBackPressed();
        idle();
        BannerViewPager pager = (BannerViewPager) activity.findViewById(R.id.bannerView);
        assertEquals(2, pager.getAdapter().getCount());
        // After Back, the two banner fragments are back in place, not duplicated, and each view's
        // parent is the same pager.
        List<Fragment> banners = tab(0).getChildFragmentManager().getFragments();
        assertEquals(2, banners.size());
        for (Fragment banner : banners) {
            assertSame(pager, banner.getView().getParent());
        }
    }

    @Test
    public void deepLinkPreviewsOnlyThatProduct() throws Exception {
        InternalLinkEvent link = new InternalLinkEvent();
        // Internal links take the form "issue/<id>".
        link.mDestination = "issue/103";
        EventBus.getDefault().post(link);
        View preview = store().getView().findViewById(R.id.store_preview_frame);
        await(() -> find(preview, "Cup Run") != null);
        ViewPager pages = (ViewPager) preview.findViewById(R.id.store_preview_pager);
        // One page means the preview holds only the linked product.
        assertEquals(1, pages.getAdapter().getCount());
        ProductItemView page = find(preview, "Cup Run");
        assertEquals("Download", label(page));
        ViewPager images = (ViewPager) page.findViewById(R.id.product_preview_images);
        assertEquals(2, images.getAdapter().getCount());
        preview.findViewById(R.id.store_preview_close).performClick();
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void subscriptionsPopupBuysTheRowsProduct() throws Exception {
        EventBus.getDefault().post(new SubscriptionPopupEvent());
        idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionsPopup");
        ListView list = (ListView) popup.getView().findViewById(R.id.subscriptions_list);
        // The popup lists the purchased products in the same order, so row 1 shows their second
        // entry and buying posts that very object.
        List<ProductInfo> purchased = manager.getPurchasedProducts();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(purchased.get(1).title, ((TextView) row.findViewById(R.id.product_title)).getText().toString());
        Button buy = (Button) row.findViewById(R.id.purchase_button);
        assertEquals("$3.99", buy.getText().toString());
        buy.performClick();
        assertSame(purchased.get(1), ((PurchaseProductEvent) posts.events.get(0)).mProduct);
    }

    /** An issue that remembers being marked unread. */
    static class RecordedIssue extends Issue {
        boolean unread;

        RecordedIssue(String productId) { super(productId); }

        @Override
        public void setUnread(boolean unread) { this.unread = unread; }
    }

    @Test
    public void unreadListMarksTheIssuesNamedInThePreferences() {
        List<Issue> saved = manager.issues;
        RecordedIssue first = new RecordedIssue("101");
        RecordedIssue second = new RecordedIssue("102");
        // Swaps in two recorded issues; finally restores the list so the singleton is not left
        // holding them.
        manager.issues = Arrays.<Issue>asList(first, second);
        final int[] invalidated = {0};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onInvalidated() { invalidated[0]++; }
        };
        // Counts invalidations of the subscriptions adapter; one change in the preferences is
        // expected to give exactly one.
        manager.subscriptionsAdapter.registerDataSetObserver(observer);
        try {
            UnreadIssuesFragment unread = new UnreadIssuesFragment();
            // commitNow adds the fragment synchronously, so its view exists immediately.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.contentFrame, unread, "unread").commitNow();
            ListView list = (ListView) unread.getView().findViewById(R.id.store_library_issues);
            assertSame(manager.subscriptionsAdapter, list.getAdapter());
            assertEquals(View.GONE, unread.getView().findViewById(R.id.empty_view).getVisibility());
            SharedPreferences prefs = activity.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
            // No idling is needed: the fragment reacts to the preference write at once, marking
            // only the listed issue unread and invalidating the adapter.
            prefs.edit().putString("new", "102").commit();
            assertFalse(first.unread);
            assertTrue(second.unread);
            assertEquals(1, invalidated[0]);
            // "#" marks every issue unread.
            prefs.edit().putString("all", "#").commit();
            assertTrue(first.unread);
        } finally {
            manager.subscriptionsAdapter.unregisterDataSetObserver(observer);
            manager.issues = saved;
        }
    }
}
