package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.content.Context;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.billing.BillingManager;
import com.alvavex.svenbenny.billing.ProductRecord;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's store, set up once per process by WhiteLabelActivity with the brand's billing provider
 * (BillingManager.billingProvider): asks it for product records and owned purchases, and tells the
 * app whether purchases can be made.
 */
public class StoreManager {
    private static StoreManager instance;

    /** 1 Amazon, 2 Google, 0 no store. */
    static int storeType;
    static BillingManager billingManager = new BillingManager();

    public Activity activity;
    /** The context purchases start from: the activity that set the store up, once set up. */
    public Context context;
    /** True once the billing provider has finished its setup. */
    public boolean initialized = false;

    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    public static int getStoreType() {
        return storeType;
    }

    /** The store's name for Service+, by the brand's store flags; Amazon wins as in the setup. */
    public static String getStoreName(Context context) {
        if (context.getResources().getBoolean(R.bool.store_amazon)) {
            return "amazon";
        }
        else if (context.getResources().getBoolean(R.bool.store_google)) {
            return "google";
        }
        return "none";
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Set up, and the provider's setup succeeded. */
    public boolean isOpen() {
        return initialized && BillingManager.billingEnabled;
    }

    public boolean isBillingAvailable() {
        return BillingManager.billingProvider != null && BillingManager.billingEnabled;
    }

    /** The brand's app type; 2 sells subscriptions whose ownership the store confirms. */
    public int getAppType() {
        return context.getResources().getInteger(R.integer.app_type);
    }

    /** Checks the owned purchases with the store again. */
    public void poll() {
        refreshInventory();
    }

    public void refreshInventory() {
        BillingManager.billingProvider.queryOwnedProducts();
    }

    /**
     * Asks the store for the records of the products that have a SKU. With the store not open the
     * listener gets 99 at once.
     */
    public void queryProducts(List<ProductInfo> products, LibraryListener listener) {
        if (!isOpen()) {
            listener.onQueryFinished(99, null);
            return;
        }
        Map<Long, ProductRecord> records = new HashMap<Long, ProductRecord>();
        for (ProductInfo product : products) {
            if (product.productIdentifier != null) {
                records.put(product.issueId, new ProductRecord(product.productIdentifier, product.productType));
            }
        }
        BillingManager.billingProvider.queryProducts(records, listener);
    }

    /** A product bought counts as owned from now on. */
    public void onEvent(ProductPurchasedEvent event) {
        if (event.mResult == 1) {
            refreshInventory();
        }
    }
}
