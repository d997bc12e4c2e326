/*
 * Holds a wizard's page list, built once by the subclass through createPageList, and the page
 * currently shown. As a PageCallbacks itself, it forwards data and tree changes to every
 * registered listener. save and load move each page's data in and out of one Bundle keyed by page
 * key.
 */
package com.alvavex.svenbenny.magpluswizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a wizard's pages, which page is current, and passes page changes on to its listeners.
 */
public abstract class WizardModel implements PageCallbacks {
    protected Context context;
    public Page currentPage;
    private final PageList rootPageList;
    private final List<PageCallbacks> listeners = new ArrayList<PageCallbacks>();

    public WizardModel(Context context) {
        this.context = context;
        // createPageList runs inside this constructor, so a subclass's own fields are not yet
        // initialised when it is called.
        rootPageList = createPageList();
    }

    protected abstract PageList createPageList();

    public Context getContext() {
        return context;
    }

    public List<Page> getPageSequence() {
        return new ArrayList<Page>(rootPageList);
    }

    public Page getPage(int index) {
        return rootPageList.get(index);
    }

    public Page findByKey(String key) {
        return rootPageList.findByKey(key);
    }

    public void registerListener(PageCallbacks listener) {
        listeners.add(listener);
    }

    public void unregisterListener(PageCallbacks listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Iterating a copy lets a listener register or unregister during the call without a
        // ConcurrentModificationException.
        for (PageCallbacks listener : new ArrayList<PageCallbacks>(listeners)) {
            listener.onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (PageCallbacks listener : new ArrayList<PageCallbacks>(listeners)) {
            listener.onPageTreeChanged();
        }
    }

    /** Every page's data, by page key. */
    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : rootPageList) {
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void load(Bundle savedValues) {
        for (String key : savedValues.keySet()) {
            // Keys with no matching page are skipped, so saved data for pages no longer in the
            // list is dropped.
            Page page = rootPageList.findByKey(key);
            if (page != null) {
                page.resetData(savedValues.getBundle(key));
            }
        }
    }
}
