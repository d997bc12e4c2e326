package com.alvavex.svenbenny.serviceplus;

/**
 * Image URL templates of the Service+ backend; &lt;id&gt;, &lt;width&gt; and &lt;height&gt; are filled in by the caller.
 */
public final class ServicePlusConfiguration {
    private final String issueImageUrlTemplate;
    private final String subscriptionImageUrlTemplate;

    public ServicePlusConfiguration(String issueImageUrlTemplate, String subscriptionImageUrlTemplate) {
        this.issueImageUrlTemplate = issueImageUrlTemplate;
        this.subscriptionImageUrlTemplate = subscriptionImageUrlTemplate;
    }

    public String getIssueImageUrlTemplate() {
        return issueImageUrlTemplate;
    }

    public String getSubscriptionImageUrlTemplate() {
        return subscriptionImageUrlTemplate;
    }
}
