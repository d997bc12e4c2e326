package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.view.View;

/**
 * Type of the listener a ProductGridAdapter may hold for clicks on its products.
 */
interface OnProductClickListener {
    void onProductClick(View view, long id);
}
