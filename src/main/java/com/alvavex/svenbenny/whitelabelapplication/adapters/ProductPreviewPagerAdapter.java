/*
 * Pages through previews of products, one inflated preview layout per page, each bound to the
 * product at that index. setProducts copies the given collection and sorts it with the grid's
 * comparator, so pages follow the grid's order. Because getItemPosition always answers
 * POSITION_NONE, each update rebuilds every page.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ProductPreviewPagerAdapter extends PagerAdapter {

    private Context context;

    private List<ProductInfo> products;

    public ProductPreviewPagerAdapter(Context context) {

        // Only the application context is kept, and it is used to inflate pages.
        this.context = context.getApplicationContext();
    }

    public final void setProducts(Collection<ProductInfo> products) {
        this.products = new ArrayList<ProductInfo>(products);
        Collections.sort(this.products, ProductGridAdapter.getComparator());
        notifyDataSetChanged();
    }

    public final ProductInfo getProduct(int productIndex) {

        // Returns null before setProducts has been called and for an index past the end.
        return products != null && products.size() > productIndex ? products.get(productIndex) : null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        // Inflated against the container to get its layout params but not attached; addView below
        // attaches it, and the layout itself is the page key checked by isViewFromObject.
        View layout = LayoutInflater.from(context).inflate(R.layout.issue_preview_item, container, false);

        ProductPreviewItemView itemView = (ProductPreviewItemView) layout.findViewById(R.id.issue_preview_item_frame);
        itemView.setProduct(products.get(position));

        container.addView(layout);

        return layout;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
