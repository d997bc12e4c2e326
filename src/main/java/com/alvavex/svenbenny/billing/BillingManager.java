package com.alvavex.svenbenny.billing;

import android.content.Intent;

import com.alvavex.svenbenny.whitelabelapplication.StoreManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the store's billing provider and what it reported: whether billing works and which products
 * the user owns. It is the listener the provider reports to.
 */
public class BillingManager {
    public static BillingInterface billingProvider;
    public static boolean billingEnabled = true;

    /** Null until the provider has reported the owned purchases. */
    private static Set<String> ownedProducts;

    /**
     * Throws UnsupportedOperationException while the store has not reported the owned purchases.
     */
    public static boolean isOwned(ProductRecord record) {
        Set<String> owned = ownedProducts;
        if (owned == null) {
            throw new UnsupportedOperationException("The store has not reported the owned products yet");
        }
        return owned.contains(record.productIdentifier);
    }

    /** The provider finished its setup: billing works when it succeeded, and the store is ready. */
    public void onSetupFinished(boolean success) {
        billingEnabled = success;
        StoreManager storeManager = StoreManager.getInstance();
        storeManager.context = storeManager.activity;
        storeManager.initialized = true;
        if (success) {
            storeManager.refreshInventory();
        }
    }

    public void onOwnedProductsLoaded(Collection<String> skus) {
        ownedProducts = new HashSet<String>(skus);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billingProvider.handleActivityResult(requestCode, resultCode, data);
    }

    /** Disconnects the provider; the next setup creates a new one. */
    public void dispose() {
        billingProvider.dispose();
        billingProvider = null;
        ownedProducts = null;
    }
}
