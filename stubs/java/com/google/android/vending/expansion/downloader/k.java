// Stand-in for the Google Play expansion downloader's client stub interface (IStub); see a/n.java.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * The client side of the download service: connect (a) binds it to the service.
 */
public interface k {
    void a(Context context);
}
