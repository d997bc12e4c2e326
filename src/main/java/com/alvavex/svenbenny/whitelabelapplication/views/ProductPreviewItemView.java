package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ImagePagerAdapter;
import com.houstondynamo.dynamomatchdayandroid.R;

/**
 * A page of the product preview: cover, title, description, the product's preview images in a
 * pager and the same action button as a cell.
 */
public class ProductPreviewItemView extends ProductItemView {

    public ProductPreviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProduct(ProductInfo product) {
        super.setProduct(product);
        showDetails();
        ImagePagerAdapter imagesAdapter = new ImagePagerAdapter();
        imagesAdapter.imageUrls = product.previewImages;
        ((ViewPager) findViewById(R.id.product_preview_images)).setAdapter(imagesAdapter);
    }
}
