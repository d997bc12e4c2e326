package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Takes the store's answer to one purchase and hands it, with the product, to its PurchaseListener
 * on the main thread.
 */
public class PurchaseHandler {
    final StoreManager storeManager;
    final ProductInfo product;
    final PurchaseListener listener;

    PurchaseHandler(StoreManager storeManager, ProductInfo product, PurchaseListener listener) {
        this.storeManager = storeManager;
        this.product = product;
        this.listener = listener;
    }

    /** Called by the billing provider, on any thread, with the purchase's result code. */
    public void onPurchaseFinished(final int result) {
        storeManager.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseComplete(result, product);
            }
        });
    }
}
