/*
 * Checks each subscription the service reports against the billing library's owned purchases and
 * asks the service to drop any that are not owned. If at least one removal succeeds, the cached
 * library is marked stale and a single library update is requested for the whole batch. A null or
 * empty list, or a failure, changes nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.BillingManager;
import com.alvavex.svenbenny.billing.ProductRecord;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionCallback;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

final class OwnedSubscriptionsCallback implements SubscriptionCallback {
    final IssueManager owner;

    OwnedSubscriptionsCallback(IssueManager issueManager) {
        this.owner = issueManager;
    }

    @Override
    public void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions) {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            boolean shouldUpdateLibrary = false;
            for (ServicePlusSubscription subscription : subscriptions) {
                StoreManager.getInstance();
                String sku = subscription.getProductIdentifier(StoreManager.getStoreType());
                // Built with type 1 and the store-specific SKU; its identifier is what the removal
                // call receives.
                ProductRecord record = new ProductRecord(sku, 1);
                try {
                    boolean purchased = false;
                    // When billing is unavailable, purchased stays false, so the subscription
                    // takes the removal path.
                    if (StoreManager.getInstance().isBillingAvailable()) {
                        purchased = BillingManager.isOwned(record);
                    }
                    // Subscriptions no longer owned are removed from the service
                    if (!purchased) {
                        if (ServicePlusManager.instance.removeInvalidSubscription(record.productIdentifier)) {
                            shouldUpdateLibrary = true;
                        } else {
                            // A failed removal leaves shouldUpdateLibrary as it was.
                            Logger.error(IssueManager.logTag, "Unable to remove invalid google subscription.");
                        }
                    }
                } catch (UnsupportedOperationException e) {
                    // An unsupported check skips only this subscription, and the loop goes on with
                    // the rest.
                    Logger.logException(IssueManager.logTag, "Unable to check if product is owned", e);
                }
            }
            if (shouldUpdateLibrary) {
                Library library = ServicePlusManager.instance.library;
                // With no cached library, only the update is requested.
                if (library != null) {
                    library.setUpToDate(false);
                }
                ServicePlusManager.instance.updateLibrary();
            }
        }
    }

    @Override
    public void onFailure() {
        Logger.warn(IssueManager.logTag, "Unable to verify owned subscriptions.");
    }

}
