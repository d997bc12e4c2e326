package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * The store's answer to a purchase: its result code and the product.
 */
public class ProductPurchasedEvent {
    public final int mResult;
    public final ProductInfo mProduct;

    public ProductPurchasedEvent(int result, ProductInfo product) {
        mResult = result;
        mProduct = product;
    }
}
