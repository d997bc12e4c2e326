/*
 * Reads one subscription product from JSON in its constructor and keeps each value for its getter;
 * nothing changes afterwards. Unlike ServicePlusIssue it extends nothing, so it carries no unread
 * flag.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A subscription product of the Service+ catalogue.
 */
public class ServicePlusSubscription {
    private final long id;
    private final String title;
    private final String description;
    private final Map<Integer, String> productIdentifiers;
    private final boolean available;
    private final boolean displayInIssuesGrid;
    private final String imageWidth;
    private final String imageHeight;
    private final List<String> secondaryImages;

    public ServicePlusSubscription(JSONObject json) {
        // A missing id gives 0, and a missing available or displayInIssuesGrid gives false.
        id = json.optLong("id");
        title = JsonValues.string(json, "title");
        description = JsonValues.string(json, "description");
        productIdentifiers = JsonValues.identifiers(json);
        available = json.optBoolean("available");
        displayInIssuesGrid = json.optBoolean("displayInIssuesGrid");
        // The image sizes are kept as text: a number such as 300 is returned as "300", and an
        // absent size as null.
        imageWidth = JsonValues.string(json, "imageWidth");
        imageHeight = JsonValues.string(json, "imageHeight");
        // An empty list when secondaryImages is absent.
        secondaryImages = JsonValues.strings(json, "secondaryImages");
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The product identifier in the given store (1 Amazon, 2 Google), or null. */
    public String getProductIdentifier(int storeType) {
        // Looks up the boxed store type in the map from JsonValues.identifiers; an unknown store
        // gives null.
        return productIdentifiers.get(storeType);
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean displayInIssuesGrid() {
        return displayInIssuesGrid;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    /** Image URL templates with &lt;width&gt; and &lt;height&gt;. */
    public List<String> getSecondaryImages() {
        return secondaryImages;
    }
}
