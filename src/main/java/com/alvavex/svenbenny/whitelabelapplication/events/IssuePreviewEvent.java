package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Sticky request to preview a product in the store library. mProduct only needs its issueId and
 * productType; the shown product is looked up in the grids by those two.
 */
public class IssuePreviewEvent {
    public ProductInfo mProduct;
    /**
     * When set, the preview pages through this product alone instead of all products.
     */
    public boolean mOnlyThisProduct;
}
