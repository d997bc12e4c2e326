/*
 * Checks in-app purchases from request to result, using GoogleBilling's markOwned, allowPurchase
 * and reset to set what the user owns and may buy. Each test starts from
 * StoreTestSupport.freshProcess, starts the activity and waits until products are priced. It then
 * posts a PurchaseProductEvent or taps a product cell and waits for the ProductPurchasedEvent that
 * this test, registered on the bus, collects. Result codes asserted here are 1 for a paid
 * purchase, 2 for an unpaid one, 5 for an owned product and 99 when the store is not started. The
 * ServicePlusServer request log shows whether the library was refreshed or a subscription removed.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.await;
import static com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alvavex.svenbenny.google.GoogleBilling;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.houstondynamo.dynamomatchdayandroid.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Product identifiers the billing setup uses to mark products owned or purchasable.
     */
    static final String SEASON = "com.houstondynamo.subscription.season";
    static final String MONTHLY = "com.houstondynamo.subscription.monthly";

    private ActivityController<WhiteLabelActivity> controller;
    /**
     * Filled by onEvent on the posting thread; never cleared within a test except between rounds
     * of the featured-issue test.
     */
    private final List<ProductPurchasedEvent> results = new ArrayList<ProductPurchasedEvent>();

    /**
     * The bus finds this method by its name and parameter type.
     */
    public void onEvent(ProductPurchasedEvent event) {
        results.add(event);
    }

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshProcess();
        // Registered after freshProcess so results from earlier tests cannot arrive here.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StoreTestSupport.forgetSingletons();
        GoogleBilling.reset();
        ServicePlusServer.reset();
    }

    /** Starts the app and waits until the store has priced the library's products. */
    private IssueManager startApp() throws Exception {
        controller = Robolectric.buildActivity(WhiteLabelActivity.class);
        controller.setup();
        final IssueManager manager = IssueManager.getInstance();
        // Waits for 101 and 202 to exist in the issues grid with prices set, which shows the store
        // answered the price query.
        await(() -> {
            ProductInfo issue = manager.issuesAdapter.findProductById(101L);
            ProductInfo monthly = manager.issuesAdapter.findProductById(202L);
            return issue != null && issue.price != null && monthly != null && monthly.price != null;
        });
        // Lets remaining startup work, such as the owned check, finish before the test acts.
        settle();
        return manager;
    }

    private static int libraryRequests() {
        // Each library request is logged as "library", so a rise in this count shows a refresh.
        return Collections.frequency(ServicePlusServer.requests(), "library");
    }

    private void buy(ProductInfo product) throws Exception {
        PurchaseProductEvent event = new PurchaseProductEvent();
        event.mProduct = product;
        EventBus.getDefault().post(event);
        // Waits for the first result only; later results pile up in the same list.
        await(() -> !results.isEmpty());
    }

    @Test
    public void pricesArriveAndAnIssueWithoutRecordIsLocked() throws Exception {
        GoogleBilling.markOwned(SEASON);
        IssueManager manager = startApp();
        ProductInfo issue = manager.issuesAdapter.findProductById(101L);
        assertEquals("$2.99", issue.price);
        assertFalse(issue.locked);
        // The same product in the subscriptions grid carries the same price.
        assertEquals("$2.99", manager.subscriptionsAdapter.findProductById(101L).price);
        assertEquals("$3.99", manager.issuesAdapter.findProductById(202L).price);
        // 103 is locked in both the issues and archive grids.
        assertTrue(manager.issuesAdapter.findProductById(103L).locked);
        assertTrue(manager.archiveAdapter.findProductById(103L).locked);
        // The owned season subscription passed the owned check.
        assertFalse(ServicePlusServer.requests().contains("removesubscription"));
    }

    @Test
    public void purchaseWithTheStoreClosedAnswers99() throws Exception {
        // Built by hand and bought without starting the activity, so the store never started and
        // the answer is 99.
        ProductInfo product = new ProductInfo();
        product.issueId = 104;
        product.productType = 0;
        product.productIdentifier = "com.houstondynamo.issue104";
        buy(product);
        assertEquals(99, results.get(0).mResult);
        // The result carries the product that was asked for.
        assertEquals(product, results.get(0).mProduct);
    }

    @Test
    public void unpaidPurchaseIsPostedAndRefreshesNothing() throws Exception {
        GoogleBilling.markOwned(SEASON);
        IssueManager manager = startApp();
        int libraryRequests = libraryRequests();
        buy(manager.issuesAdapter.findProductById(202L));
        settle();
        // 202 was not allowed for purchase, so the answer is 2, posted once, with no new library
        // request.
        assertEquals(2, results.get(0).mResult);
        assertEquals(1, results.size());
        assertEquals(libraryRequests, libraryRequests());
    }

    @Test
    public void paidSubscriptionRefreshesTheLibrary() throws Exception {
        GoogleBilling.markOwned(SEASON);
        GoogleBilling.allowPurchase(MONTHLY);
        IssueManager manager = startApp();
        final int libraryRequests = libraryRequests();
        buy(manager.issuesAdapter.findProductById(202L));
        // MONTHLY is allowed, so buying 202 succeeds with 1; the wait that follows needs a library
        // request beyond the count taken before buying.
        assertEquals(1, results.get(0).mResult);
        await(() -> libraryRequests() > libraryRequests);
    }

    @Test
    public void ownedIssueOffersDownloadInEveryGrid() throws Exception {
        GoogleBilling.markOwned(SEASON);
        GoogleBilling.markOwned("com.houstondynamo.issue104");
        IssueManager manager = startApp();
        // The app does not know it is owned: Buy, which the store answers 5 (owned).
        ProductItemView cell = (ProductItemView) LayoutInflater.from(controller.get()).inflate(R.layout.issue_list_item, null);
        // The archive grid's copy of 104 still shows its price, so tapping the button attempts a
        // purchase.
        cell.setProduct(manager.archiveAdapter.findProductById(104L));
        assertEquals("$1.99", StoreLibraryTest.label(cell));
        StoreLibraryTest.button(cell).performClick();
        await(() -> !results.isEmpty());
        assertEquals(5, results.get(0).mResult);
        // After answer 5 the product counts as entitled in the issues grid too, not only in the
        // tapped cell's grid.
        assertTrue(manager.issuesAdapter.findProductById(104L).entitled);
        // The cell does not update by itself; refresh() rereads the product.
        cell.refresh();
        assertEquals("Download", StoreLibraryTest.label(cell));
        StoreLibraryTest.button(cell).performClick();
        // A second tap starts the download at once.
        assertEquals("Downloading…", StoreLibraryTest.label(cell));
    }

    /** The featured view and the grid cell of the featured issue (Derby Day) on All issues. */
    private ProductItemView[] derbyDay() {
        View allIssues = controller.get().findViewById(R.id.store_library_pager);
        ListView grid = (ListView) allIssues.findViewById(R.id.store_library_issues);
        ProductItemView cell = null;
        // Starts after the header views; the loop stops at the first match, and cell stays null
        // when the issue is not among the laid-out rows.
        for (int i = grid.getHeaderViewsCount(); cell == null && i < grid.getChildCount(); i++) {
            cell = StoreLibraryTest.find(grid.getChildAt(i), "Derby Day");
        }
        // Index 0 is the featured view and index 1 the grid cell, matching the loop counter in the
        // featured-issue test.
        return new ProductItemView[] {(ProductItemView) allIssues.findViewById(R.id.featured_content_view), cell};
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void paidFeaturedIssueOffersDownloadInTheFeaturedViewAndItsCell() throws Exception {
        // Bought from the featured view, then, in a new process, from its cell.
        for (int bought = 0; bought < 2; bought++) {
            // The second round tears down and sets up again, as a new process, and clears the
            // first round's results.
            if (bought == 1) {
                tearDown();
                results.clear();
                setUp();
            }
            // A new user: no season subscription (which includes Derby Day), so it is for sale.
            assertTrue(ServicePlusManager.instance.removeInvalidSubscription(SEASON));
            GoogleBilling.allowPurchase("com.houstondynamo.issue102");
            startApp();
            // Waits until both the cell and the featured view exist and show the issue's price.
            await(() -> derbyDay()[1] != null && "$2.99".equals(StoreLibraryTest.label(derbyDay()[1]))
                    && "$2.99".equals(StoreLibraryTest.label(derbyDay()[0])));
            // bought picks the view: the featured view in the first round, its cell in the second.
            StoreLibraryTest.button(derbyDay()[bought]).performClick();
            await(() -> !results.isEmpty());
            settle();
            assertEquals(1, results.get(0).mResult);
            assertEquals("Download", StoreLibraryTest.label(derbyDay()[0]));
            // Buying from either view must switch both to Download.
            assertEquals("Download", StoreLibraryTest.label(derbyDay()[1]));
        }
    }

    @Test
    public void ownedCheckRemovesTheUnownedSubscription() throws Exception {
        controller = Robolectric.buildActivity(WhiteLabelActivity.class);
        controller.setup();
        // With no owned season subscription, the owned check asks the server to remove it, and the
        // active subscriptions then become empty.
        await(() -> ServicePlusServer.requests().contains("removesubscription"));
        await(() -> ServicePlusManager.instance.library.getActiveSubscriptionProducts().isEmpty());
    }
}
