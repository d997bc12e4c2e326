/*
 * Takes the issues the service loaded and spreads them over the issue manager's grids on the main
 * thread. Entitled issues go to subscriptions and the rest to archive, and every issue goes to
 * all-issues, plus library when flagged. A matching featured issue refreshes the manager's
 * featured product and its observers. The store is then queried for records, which fill matching
 * products or lock those with none, and a grid refresh is queued.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.ProductRecord;
import com.alvavex.svenbenny.serviceplus.IssueCallback;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Issue;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Splits loaded issues into subscription and archive grids by entitlement, fills the all-issues
 * and library grids, then asks the store for records.
 */
final class IssuesLoadedCallback implements IssueCallback {
    final IssueManager owner;

    IssuesLoadedCallback(IssueManager owner) {
        this.owner = owner;
    }

    /** The lists lay out the grids on the main thread: the issues are added there, with the library of their load. */
    @Override
    public final void onIssuesLoaded(List<ServicePlusIssue> issues) {
        Library library = ServicePlusManager.instance.library;
        owner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                addToGrids(issues, library);
            }
        });
    }

    final void addToGrids(List<ServicePlusIssue> issues, Library library) {
        // The manager's issue list is replaced by a new copy on each load.
        owner.issues = new ArrayList<Issue>(issues);
        List<Long> entitledIssues = library.getEntitlements();
        // Any adapter still missing at this point is made here, so the loops below never add to a
        // null grid.
        if (owner.subscriptionsAdapter == null) {
            owner.subscriptionsAdapter = new ProductGridAdapter(owner.context);
        }
        if (owner.archiveAdapter == null) {
            owner.archiveAdapter = new ProductGridAdapter(owner.context);
        }
        for (ServicePlusIssue issue : issues) {
            // A null entitlement list sends every issue to the archive grid.
            if (entitledIssues == null || !entitledIssues.contains(issue.getId())) {
                // The subscription and archive grids get their own ProductInfo objects, separate
                // from the shared ones built below, so the store result has to update them by id.
                owner.archiveAdapter.addProduct(new ProductInfo(issue));
            } else {
                owner.subscriptionsAdapter.addProduct(new ProductInfo(issue));
            }
        }
        if (owner.issuesAdapter == null) {
            owner.issuesAdapter = new ProductGridAdapter(owner.context);
        }
        if (owner.libraryAdapter == null) {
            owner.libraryAdapter = new ProductGridAdapter(owner.context);
        }
        long featuredId = library.getFeaturedContentId();
        ArrayList<ProductInfo> products = new ArrayList<>(issues.size());
        // The all-issues and library grids and the products list share one ProductInfo per
        // issue.
        for (ServicePlusIssue issue : issues) {
            ProductInfo product = new ProductInfo(issue);
            products.add(product);
            owner.issuesAdapter.addProduct(product);
            // The library grid gets only products whose showInIssuesGrid is set. For example, 10
            // issues with 4 flagged put 10 in all-issues and 4 in library.
            if (product.showInIssuesGrid) {
                owner.libraryAdapter.addProduct(product);
            }
            // The manager's featured product is loaded and each observer is told only when the
            // library has featured content and the id matches.
            if (library.hasFeaturedContent() && issue.getId() == featuredId) {
                owner.product.loadFromIssue(issue);
                for (FeaturedListener featuredListener : owner.observers) {
                    featuredListener.onFeaturedContentChanged();
                }
            }
        }
        owner.loadDownloadedIssues();
        StoreManager.getInstance().queryProducts(products, new LibraryListener() {

            @Override
            public void onQueryFinished(int resultCode, Map<Long, ProductRecord> records) {
                // Only result code 1 with a non-empty map changes anything; otherwise products
                // keep their present state.
                if (resultCode == 1 && records != null && !records.isEmpty()) {
                    // The all-issues grid also holds products added by the subscription callback.
                    // Type 1 products are left to that callback, whose own query updates only that
                    // type.
                    for (ProductInfo product : owner.issuesAdapter.allProducts) {
                        if (product.productType != 1) {
                            long issueId = product.issueId;
                            if (records.containsKey(issueId)) {
                                ProductRecord record = records.get(issueId);
                                // Updating the shared object also updates the library grid, which
                                // holds the same instance.
                                product.loadFromRecord(record);
                                ProductInfo productInfo = owner.subscriptionsAdapter.findProductById(issueId);
                                if (productInfo != null) {
                                    productInfo.loadFromRecord(record);
                                }
                                productInfo = owner.archiveAdapter.findProductById(issueId);
                                if (productInfo != null) {
                                    productInfo.loadFromRecord(record);
                                }
                                if (library.hasFeaturedContent() && issueId == featuredId) {
                                    owner.product.loadFromRecord(record);
                                    for (FeaturedListener featuredListener : owner.observers) {
                                        featuredListener.onFeaturedContentChanged();
                                    }
                                }
                            } else {
                                // An issue with no record is locked in every grid that holds it.
                                // For example, records for ids 7 and 9 only leave issue 8 locked.
                                product.locked = true;
                                ProductInfo productInfo = owner.subscriptionsAdapter.findProductById(issueId);
                                if (productInfo != null) {
                                    productInfo.locked = true;
                                }
                                productInfo = owner.archiveAdapter.findProductById(issueId);
                                if (productInfo != null) {
                                    productInfo.locked = true;
                                }
                            }
                        }
                    }
                }
            }

        });
        // Queues notifyAdapters behind this task on the main handler, so the filled grids redraw.
        owner.mainHandler.post(owner.reloadRunnable);
    }

}
