package com.alvavex.svenbenny.applib.analytics;

/**
 * The analytics providers an app config can name.
 */
public final class AnalyticsProvider {
    public static final int LOCALYTICS = 1;
    public static final int OMNITURE = 2;
    public static final int FLURRY = 3;
    public static final int GOOGLE_ANALYTICS = 4;
}
