package com.alvavex.svenbenny.applib.analytics;

/**
 * One analytics provider to start: its AnalyticsProvider constant, its key, and for Omniture its
 * tracking server.
 */
public class AnalyticsConfig {
    public int provider;
    public String key;
    public String trackingServer;
}
