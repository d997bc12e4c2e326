package com.alvavex.svenbenny.magpluswizard.model;

/**
 * Told when a wizard page's data or the wizard's page tree changes.
 */
public interface PageCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
