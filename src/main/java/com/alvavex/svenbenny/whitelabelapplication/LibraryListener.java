package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.ProductRecord;

import java.util.Map;

/**
 * Receives the store's answer to a product query: result code 1 and the records by issue id, or a
 * failure code.
 */
public interface LibraryListener {
    void onQueryFinished(int resultCode, Map<Long, ProductRecord> records);
}
