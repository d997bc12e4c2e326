// Stand-in for Google Play in-app billing: prices from catalogue.properties beside it; nothing is owned and every purchase answers cancelled unless a test says otherwise.
package com.alvavex.svenbenny.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvavex.svenbenny.billing.BillingManager;
import com.alvavex.svenbenny.stores.CatalogueStore;

/**
 * Answers like the Play store on the main thread (see CatalogueStore); setupFinished turns true
 * when its setup has finished.
 */
public class GoogleBilling extends CatalogueStore {
    public static boolean setupFinished = false;

    public GoogleBilling() {
        super(new Handler(Looper.getMainLooper()), GoogleBilling.class);
    }

    @Override
    public void initialize(Context context, String publicKey, BillingManager listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupFinished = true;
            }
        });
        super.initialize(context, publicKey, listener);
    }

    @Override
    public void dispose() {
        super.dispose();
        setupFinished = false;
    }
}
