/*
 * Filters the products of a ProductGridAdapter by a search text. performFiltering runs off the UI
 * thread and, under the adapter's lock, collects every product whose title or description contains
 * the text, ignoring case. The matches go into a set sorted like the grid, and publishResults
 * swaps that set into the adapter's visibleProducts and notifies it.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.text.TextUtils;
import android.widget.Filter;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.TreeSet;
import java.util.regex.Pattern;

final class ProductFilter extends Filter {

    final ProductGridAdapter adapter;
    /**
     * Holds the last text passed in, so the adapter can rerun the same search after its products
     * change.
     */
    public CharSequence constraint;

    ProductFilter(ProductGridAdapter adapter){
        this.adapter = adapter;
    }

    // Performs the filtering
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        this.constraint = constraint;
        if (!TextUtils.isEmpty(constraint)) {
            // The quoted text is matched literally inside a case-insensitive pattern, so "cup"
            // matches the title "World Cup" and characters such as "." or "+" carry no regex
            // meaning.
            final String regex =  "(?i:.*" + Pattern.quote(constraint.toString()) + ".*)";

            TreeSet<ProductInfo> filteredList = new TreeSet<ProductInfo>(ProductGridAdapter.comparator);

            // The adapter's lock keeps the products from changing while this worker thread reads them.
            synchronized (adapter.lock) {
                for (ProductInfo product : adapter.allProducts) {
                    if (product.title.matches(regex) || product.description.matches(regex)) {
                        filteredList.add(product);
                    }
                }
            }

            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
        }

        return filterResults;
    }

    // Phone it back in to the UI
    @Override
    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        // An empty text clears the filter, and notification is skipped when the full set is
        // already shown.
        if (TextUtils.isEmpty(constraint)) {
            if (adapter.visibleProducts == adapter.allProducts) {
                return;
            }
            adapter.visibleProducts = adapter.allProducts;
        } else if (filterResults.values != null) {
            adapter.visibleProducts = (TreeSet<ProductInfo>) filterResults.values;
        }
        adapter.notifyDataSetChanged();
    }

}
