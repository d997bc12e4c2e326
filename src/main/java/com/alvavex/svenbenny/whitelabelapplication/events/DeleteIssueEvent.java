package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Asks for a downloaded issue to be deleted from the device.
 */
public class DeleteIssueEvent {
    public final ProductInfo mProduct;

    public DeleteIssueEvent(ProductInfo product) {
        mProduct = product;
    }
}
