/*
 * Parses the library JSON once, in the constructor, into id lists, a map of expired products, the
 * featured item and the banners. It uses JsonValues, so absent keys give empty lists or null. Only
 * the upToDate flag changes afterwards, through setUpToDate; it is volatile so a change made on
 * another thread is seen.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's library: available issues and subscriptions, what the user owns, expired products, the featured content
 * and the banners.
 */
public class Library {
    private final List<Long> availableIssues;
    private final List<Long> availableSubscriptionProducts;
    private final List<Long> activeSubscriptionProducts;
    private final List<Long> entitlements;
    /**
     * LinkedHashMap keeps expired ids in the order the JSON lists them; a repeated id keeps its
     * first place but takes the later expiry date.
     */
    private final Map<Long, String> expiredProducts = new LinkedHashMap<Long, String>();
    private final String featuredContentType;
    private final long featuredContentId;
    private final List<Banner> banners = new ArrayList<Banner>();
    private final int bannerDisplayTime;
    private volatile boolean upToDate;

    /**
     * upToDate is true for a library just fetched and false for one restored from the last session.
     */
    public Library(JSONObject json, boolean upToDate) {
        availableIssues = JsonValues.longs(json, "availableIssues");
        availableSubscriptionProducts = JsonValues.longs(json, "availableSubscriptionProducts");
        activeSubscriptionProducts = JsonValues.longs(json, "activeSubscriptionProducts");
        entitlements = JsonValues.longs(json, "entitlements");
        JSONArray expired = json.optJSONArray("expiredProducts");
        for (int i = 0; expired != null && i < expired.length(); i++) {
            // Each expiredProducts entry must be an object, since optJSONObject gives null
            // otherwise and the next line would throw NullPointerException.
            JSONObject product = expired.optJSONObject(i);
            expiredProducts.put(product.optLong("id"), JsonValues.string(product, "expiryDate"));
        }
        JSONObject featured = json.optJSONObject("featuredContent");
        featuredContentType = featured == null ? null : JsonValues.string(featured, "type");
        // -1 marks no featured content, both when featuredContent is absent and when it has no id;
        // a type without an id still counts as none.
        featuredContentId = featured == null ? -1 : featured.optLong("id", -1);
        JSONArray bannerArray = json.optJSONArray("banners");
        for (int i = 0; bannerArray != null && i < bannerArray.length(); i++) {
            // As with expiredProducts, each banners entry must be an object, because Banner reads
            // its fields straight from it.
            banners.add(new Banner(bannerArray.optJSONObject(i)));
        }
        // 0 when the key is absent.
        bannerDisplayTime = json.optInt("bannerDisplayTime");
        this.upToDate = upToDate;
    }

    public List<Long> getAvailableIssues() {
        // The list built in the constructor, not a copy, so all callers share one instance; the
        // next three getters and getBanners work the same way.
        return availableIssues;
    }

    public List<Long> getAvailableSubscriptionProducts() {
        return availableSubscriptionProducts;
    }

    public List<Long> getActiveSubscriptionProducts() {
        return activeSubscriptionProducts;
    }

    public List<Long> getEntitlements() {
        return entitlements;
    }

    public List<Long> getExpiredProducts() {
        // A new list of the map's keys in insertion order, so changing it leaves the map alone.
        return new ArrayList<Long>(expiredProducts.keySet());
    }

    /** The expiry date of an expired product, as "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC, or null. */
    public String getExpiredProductExpiryDate(long productId) {
        return expiredProducts.get(productId);
    }

    public boolean hasFeaturedContent() {
        return featuredContentId != -1;
    }

    /** "issue" or "subscription". */
    public String getFeaturedContentType() {
        return featuredContentType;
    }

    public long getFeaturedContentId() {
        return featuredContentId;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    /** Milliseconds each banner shows before the next. */
    public int getBannerDisplayTime() {
        return bannerDisplayTime;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }
}
