// Stand-in for the Amazon Appstore in-app purchasing: prices from catalogue.properties beside it; nothing is owned and every purchase answers cancelled unless a test says otherwise.
package com.alvavex.svenbenny.amazon;

import android.content.Context;
import android.os.Handler;

import com.alvavex.svenbenny.stores.CatalogueStore;

/** Answers like the Amazon Appstore on the context's main thread (see CatalogueStore). */
public class AmazonBilling extends CatalogueStore {

    public AmazonBilling(Context context) {
        super(new Handler(context.getMainLooper()), AmazonBilling.class);
    }
}
