package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * The library's featured product: cover, title, description and the product's action.
 */
public class FeaturedContentView extends ProductItemView {

    public FeaturedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProduct(ProductInfo product) {
        super.setProduct(product);
        showDetails();
    }
}
