package com.alvavex.svenbenny.serviceplus.pojos;

/**
 * An issue as the unread list sees it: its product id and whether it is unread.
 */
public class Issue {
    private final String productId;
    private boolean unread;

    public Issue(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
