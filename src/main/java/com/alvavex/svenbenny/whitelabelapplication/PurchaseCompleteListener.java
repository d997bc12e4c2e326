/*
 * Receives the store's purchase result, logs it and broadcasts it on the default event bus; for
 * result code 5 it also asks the store to refresh its inventory.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.util.Log;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

final class PurchaseCompleteListener implements PurchaseListener {
    final IssueManager owner;

    PurchaseCompleteListener(IssueManager issueManager) {
        this.owner = issueManager;
    }

    @Override
    public final void onPurchaseComplete(int resultCode, ProductInfo product) {
        Log.d(IssueManager.logTag, "onPurchaseComplete: " + resultCode + " sku: " +
                product.productIdentifier);
        // Every result code is posted, so subscribers must check the code themselves.
        EventBus.getDefault().post(new ProductPurchasedEvent(resultCode, product));
        if (resultCode == 5) {
            StoreManager.getInstance().refreshInventory();
        }
    }

}
