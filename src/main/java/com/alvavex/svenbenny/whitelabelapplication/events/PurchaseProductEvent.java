package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Asks the store to buy a product.
 */
public class PurchaseProductEvent {
    public ProductInfo mProduct;
}
