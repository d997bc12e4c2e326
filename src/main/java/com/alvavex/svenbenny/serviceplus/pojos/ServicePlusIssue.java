/*
 * Reads one catalogue issue from JSON in its constructor. It hands the id, as text, to Issue as
 * the product id that the unread list works with, and keeps everything else for the getters.
 * Absent keys give 0, false, null or an empty list.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * An issue record of the Service+ catalogue.
 */
public class ServicePlusIssue extends Issue {
    private final long id;
    private final int mibId;
    private final String title;
    private final String description;
    private final Map<Integer, String> productIdentifiers;
    private final String releaseDate;
    private final List<String> previewImages;
    private final String contentUrl;
    private final boolean entitled;

    public ServicePlusIssue(JSONObject json) {
        // The id is read twice from the same key: here as decimal text for Issue, so 42 becomes
        // "42", and below as a long. With no id the two are "0" and 0.
        super(String.valueOf(json.optLong("id")));
        id = json.optLong("id");
        mibId = json.optInt("mibId");
        title = JsonValues.string(json, "title");
        description = JsonValues.string(json, "description");
        productIdentifiers = JsonValues.identifiers(json);
        releaseDate = JsonValues.string(json, "releaseDate");
        previewImages = JsonValues.strings(json, "previewImages");
        contentUrl = JsonValues.string(json, "contentUrl");
        entitled = json.optBoolean("entitled");
    }

    public long getId() {
        return id;
    }

    public int getMibId() {
        return mibId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The product identifier in the given store (1 Amazon, 2 Google), or null. */
    public String getProductIdentifier(int storeType) {
        // The int is boxed to match the Integer keys built by JsonValues.identifiers; a store with
        // no entry gives null.
        return productIdentifiers.get(storeType);
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public List<String> getPreviewImages() {
        return previewImages;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public boolean isEntitled() {
        return entitled;
    }
}
