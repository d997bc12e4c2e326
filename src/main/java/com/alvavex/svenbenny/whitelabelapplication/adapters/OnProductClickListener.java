package com.alvavex.svenbenny.whitelabelapplication.adapters;

/**
 * Type of the listener a ProductGridAdapter may hold for clicks on its products.
 */
interface OnProductClickListener {
}
