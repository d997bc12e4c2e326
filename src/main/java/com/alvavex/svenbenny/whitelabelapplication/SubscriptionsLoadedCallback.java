/*
 * Takes the subscriptions the service loaded and, on the main thread, adds each one that is not
 * already active to the all-issues grid, and to the library grid when flagged. Active
 * subscriptions are taken out of all-issues by id. Only the added products go to the store query,
 * whose records fill type 1 products and the featured product. A grid refresh is queued
 * afterwards.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.ProductRecord;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionCallback;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SubscriptionsLoadedCallback implements SubscriptionCallback {
    final IssueManager owner;

    SubscriptionsLoadedCallback(IssueManager issueManager) {
        this.owner = issueManager;
    }

    @Override
    public void onFailure() { }

    /** The lists lay out the grids on the main thread: the subscriptions go there, with the library of their load. */
    @Override
    public void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions) {
        Library library = ServicePlusManager.instance.library;
        owner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                addToGrids(subscriptions, library);
            }
        });
    }

    final void addToGrids(List<ServicePlusSubscription> subscriptions, Library library) {
        // The list is kept as passed, whereas the issue callback keeps a copy.
        owner.subscriptions = subscriptions;
        if (owner.issuesAdapter == null) {
            owner.issuesAdapter = new ProductGridAdapter(owner.context);
        }
        if (owner.libraryAdapter == null) {
            owner.libraryAdapter = new ProductGridAdapter(owner.context);
        }
        ArrayList<ProductInfo> products = new ArrayList<>(subscriptions.size());
        // A null library or active-subscription list treats every subscription as not active, and
        // none as featured.
        List<Long> subscribedProductIds = null;
        if (library != null) {
            subscribedProductIds = library.getActiveSubscriptionProducts();
        }
        // With no library the featured id is -1, and the library check below keeps it from
        // matching.
        long featuredProductId = library == null ? -1 : library.getFeaturedContentId();
        for (ServicePlusSubscription subscription : subscriptions) {
            // For example, active ids [3] with subscriptions 3 and 4 removes 3 from all-issues and
            // adds 4 to all-issues and to the query list.
            if (subscribedProductIds == null || !subscribedProductIds.contains(subscription.getId())) {
                ProductInfo productInfo = new ProductInfo(subscription);
                products.add(productInfo);
                owner.issuesAdapter.addProduct(productInfo);
                if (productInfo.showInIssuesGrid) {
                    owner.libraryAdapter.addProduct(productInfo);
                }
                // The featured product and its observers change only for a non-active subscription
                // whose id matches.
                if (library != null && library.hasFeaturedContent() && subscription.getId() == featuredProductId) {
                    owner.product.loadFromSubscription(subscription);
                    for (FeaturedListener listener : owner.observers) {
                        listener.onFeaturedContentChanged();
                    }
                }
            } else {
                // Only all-issues loses the active subscription; the library, subscription and
                // archive grids are left as they are.
                owner.issuesAdapter.removeProductById(Long.valueOf(subscription.getId()));
            }
        }

        StoreManager.getInstance().queryProducts(products, new LibraryListener() {

            @Override
            public void onQueryFinished(int resultCode, Map<Long, ProductRecord> records) {
                // Only result code 1 with a non-empty map is applied. A missing record leaves a
                // product unchanged, with none of the locking the issue callback does.
                if (resultCode == 1 && records != null && !records.isEmpty()) {
                    ProductRecord record;
                    for (ProductInfo productInfo : owner.issuesAdapter.allProducts) {
                        // The record is fetched by issueId inside the condition, so products of
                        // other types, or without a record, are skipped.
                        if (productInfo.productType == 1 &&
                                (record = records.get(productInfo.issueId)) != null) {

                            productInfo.loadFromRecord(record);
                            if (library != null && library.hasFeaturedContent() && productInfo.issueId == featuredProductId) {
                                owner.product.loadFromRecord(record);
                                for (FeaturedListener featuredListener : owner.observers) {
                                    featuredListener.onFeaturedContentChanged();
                                }
                            }
                        }
                    }
                }
            }
        });
        // The grid refresh is queued behind this task on the main handler.
        owner.mainHandler.post(owner.reloadRunnable);
    }

}
