package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONObject;

/**
 * A library banner: its image URL and the link a tap follows (internal://... or a web address), which may be null.
 */
public class Banner {
    private final String image;
    private final String link;

    public Banner(JSONObject json) {
        image = JsonValues.string(json, "image");
        link = JsonValues.string(json, "link");
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
