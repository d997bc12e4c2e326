package com.alvavex.svenbenny.magpluswizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One step of a wizard: a title, a key, the data the step gathers and the fragment that shows it.
 */
public abstract class Page {
    protected final PageCallbacks callbacks;
    protected Bundle data = new Bundle();
    private final String title;
    private final String key;
    private boolean required;

    protected Page(PageCallbacks callbacks, String title, String key) {
        this.callbacks = callbacks;
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public Bundle getData() {
        return data;
    }

    public boolean isRequired() {
        return required;
    }

    public Page setRequired(boolean required) {
        this.required = required;
        return this;
    }

    /** Whether the page holds what it needs; a page that gathers nothing is always complete. */
    public boolean isCompleted() {
        return true;
    }

    /** Replaces the page's data with restored data and tells the callbacks. */
    public void resetData(Bundle data) {
        this.data = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        callbacks.onPageDataChanged(this);
    }

    /** Called when the page becomes the wizard's current page; pages with work start it here. */
    public void onSelected() {
        notifyDataChanged();
    }

    /** The fragment that shows this page in the wizard's pager. */
    public abstract Fragment createFragment();
}
