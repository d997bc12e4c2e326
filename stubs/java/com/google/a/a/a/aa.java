// Stand-in for Google Analytics v2's GoogleAnalytics (com.google.analytics.tracking.android), under the name the app calls; sends nothing.
package com.google.a.a.a;

import android.content.Context;

/**
 * The analytics singleton: hands out one tracker per tracking id.
 */
public class aa {
    private static aa instance;
    /** Debug mode, as setDebug sets it. */
    public boolean a;

    public static synchronized aa a(Context context) {
        if (instance == null) {
            instance = new aa();
        }
        return instance;
    }

    public aq a(String trackingId) {
        return new aq(trackingId);
    }
}
