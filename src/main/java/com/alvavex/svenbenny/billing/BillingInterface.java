package com.alvavex.svenbenny.billing;

import android.content.Context;
import android.content.Intent;

import com.alvavex.svenbenny.whitelabelapplication.LibraryListener;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseHandler;

import java.util.Map;

/**
 * An app store's billing service, as the app uses it. The provider reports to the BillingManager it
 * was initialized with.
 */
public interface BillingInterface {

    /**
     * Connects to the store with the app's public key (null when the store needs none); reports
     * onSetupFinished to the listener, at once or later.
     */
    void initialize(Context context, String publicKey, BillingManager listener);

    /**
     * Looks up the products, keyed by issue id; the listener gets 1 and the records the store sells,
     * with their prices, or a failure code.
     */
    void queryProducts(Map<Long, ProductRecord> records, LibraryListener listener);

    /** Asks for the owned purchases; reports them to the listener's onOwnedProductsLoaded. */
    void queryOwnedProducts();

    /** Starts the purchase of the record; its result reaches the handler. */
    void purchase(Context context, ProductRecord record, PurchaseHandler handler);

    /** Takes an activity result of the store's purchase screen; false when it is not the store's. */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /** Disconnects from the store. */
    void dispose();
}
