/*
 * Turns one JSON object of the brand's app config into read-only values. The constructor reads
 * every field once, taking the strings through JsonValues, and the getters only return them.
 * Nothing changes after construction.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONObject;

/**
 * The brand's remote app configuration: analytics keys, the inclusive issue and feature flags.
 */
public class AppConfig {
    private final String localyticsKey;
    private final String omnitureKey;
    private final String omnitureTrackingServer;
    private final String flurryKey;
    private final String googleAnalyticsKey;
    private final long inclusiveIssueId;
    private final boolean sharingEnabled;
    private final boolean subscriptionApiEnabled;
    private final boolean upToDate;

    /**
     * upToDate is true for a config just fetched and false for one restored from the last session.
     */
    public AppConfig(JSONObject json, boolean upToDate) {
        // Each key string is null when its name is absent or JSON null; a number or boolean found
        // there comes back as its text.
        localyticsKey = JsonValues.string(json, "localyticsKey");
        omnitureKey = JsonValues.string(json, "omnitureKey");
        omnitureTrackingServer = JsonValues.string(json, "omnitureTrackingServer");
        flurryKey = JsonValues.string(json, "flurryKey");
        googleAnalyticsKey = JsonValues.string(json, "googleAnalyticsKey");
        // A missing or non-numeric inclusiveIssueId gives 0, and a missing flag gives false, so an
        // empty object yields no inclusive issue and both features off.
        inclusiveIssueId = json.optLong("inclusiveIssueId");
        sharingEnabled = json.optBoolean("sharingEnabled");
        subscriptionApiEnabled = json.optBoolean("subscriptionApiEnabled");
        // Final here, unlike Library's flag, so a config can only be marked fresh by building a
        // new one.
        this.upToDate = upToDate;
    }

    public String getLocalyticsKey() {
        return localyticsKey;
    }

    public String getOmnitureKey() {
        return omnitureKey;
    }

    public String getOmnitureTrackingServer() {
        return omnitureTrackingServer;
    }

    public String getFlurryKey() {
        return flurryKey;
    }

    public String getGoogleAnalyticsKey() {
        return googleAnalyticsKey;
    }

    public long getInclusiveIssueId() {
        return inclusiveIssueId;
    }

    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public boolean isSubscriptionApiEnabled() {
        return subscriptionApiEnabled;
    }

    public boolean isUpToDate() {
        return upToDate;
    }
}
