package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Told when IssueManager's featured product has been loaded again.
 */
public interface FeaturedListener {
    void onFeaturedContentChanged();
}
