package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Receives the result code of a purchase: 1 bought, 2 cancelled, 5 already owned, 99 the store is
 * not open.
 */
public interface PurchaseListener {
    void onPurchaseComplete(int result, ProductInfo product);
}
