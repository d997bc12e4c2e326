// The behaviour shared by the app-store stand-ins (GoogleBilling, AmazonBilling): prices from the catalogue.properties
// beside each; nothing is owned and every purchase answers cancelled unless a test says otherwise.
package com.alvavex.svenbenny.stores;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alvavex.svenbenny.billing.BillingInterface;
import com.alvavex.svenbenny.billing.BillingManager;
import com.alvavex.svenbenny.billing.ProductRecord;
import com.alvavex.svenbenny.whitelabelapplication.LibraryListener;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Answers like an app store on the main thread: the setup succeeds, the owned SKUs are reported at
 * once, a query gives the catalogue's prices (SKUs it does not list have no record), a purchase
 * answers 2 (cancelled), or 5 for an owned SKU. Only a test's own call marks a SKU owned or lets
 * one purchase succeed.
 */
public abstract class CatalogueStore implements BillingInterface {
    private static final Set<String> owned = new HashSet<String>();
    private static final Set<String> purchasable = new HashSet<String>();

    protected final Handler handler;
    private final Class<?> store;
    private BillingManager listener;

    /** Answers through the given main-thread handler; the store's class finds its catalogue. */
    protected CatalogueStore(Handler handler, Class<?> store) {
        this.handler = handler;
        this.store = store;
    }

    /** Test hook: the user owns this SKU. */
    public static synchronized void markOwned(String sku) {
        owned.add(sku);
    }

    /** Test hook: the next purchase of this SKU is paid, and the SKU is owned from then on. */
    public static synchronized void allowPurchase(String sku) {
        purchasable.add(sku);
    }

    /** Test hook: back to nothing owned and nothing purchasable. */
    public static synchronized void reset() {
        owned.clear();
        purchasable.clear();
    }

    @Override
    public void initialize(Context context, String publicKey, BillingManager listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                CatalogueStore.this.listener.onSetupFinished(true);
            }
        });
    }

    @Override
    public void queryProducts(Map<Long, ProductRecord> records, final LibraryListener queryListener) {
        final Map<Long, ProductRecord> found = new HashMap<Long, ProductRecord>();
        Properties catalogue = new Properties();
        try (InputStream in = store.getResourceAsStream("catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The catalogue of the " + store.getSimpleName() + " stand-in is unreadable", e);
        }
        for (Map.Entry<Long, ProductRecord> entry : records.entrySet()) {
            String price = catalogue.getProperty(entry.getValue().productIdentifier);
            if (price != null) {
                ProductRecord record = new ProductRecord(entry.getValue().productIdentifier, entry.getValue().productType);
                record.price = price;
                found.put(entry.getKey(), record);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                queryListener.onQueryFinished(1, found);
            }
        });
    }

    /** Reports the owned SKUs at once, so they are known as soon as the store is open. */
    @Override
    public void queryOwnedProducts() {
        synchronized (CatalogueStore.class) {
            listener.onOwnedProductsLoaded(owned);
        }
    }

    @Override
    public void purchase(Context context, ProductRecord record, final PurchaseHandler purchaseHandler) {
        final int result;
        synchronized (CatalogueStore.class) {
            if (owned.contains(record.productIdentifier)) {
                result = 5;
            } else if (purchasable.remove(record.productIdentifier)) {
                owned.add(record.productIdentifier);
                result = 1;
            } else {
                result = 2;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchaseHandler.onPurchaseFinished(result);
            }
        });
    }

    /** The stand-in shows no purchase screen, so no activity result is its own. */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Drops the answers not yet delivered. */
    @Override
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
