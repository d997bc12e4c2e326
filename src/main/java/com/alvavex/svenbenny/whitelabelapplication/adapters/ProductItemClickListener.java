package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.view.View;

/**
 * Hands a click on a grid cell to its adapter with the cell's absolute product index.
 */
final class ProductItemClickListener implements View.OnClickListener {
    final ProductGridAdapter adapter;
    final int position;

    ProductItemClickListener(ProductGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ProductGridAdapter.handleProductClick(adapter, view, position);
    }
}
