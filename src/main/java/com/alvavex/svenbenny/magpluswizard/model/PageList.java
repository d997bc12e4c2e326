/*
 * Keeps a wizard's pages in order and finds one by its key.
 */
package com.alvavex.svenbenny.magpluswizard.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ordered pages of a wizard.
 */
public class PageList extends ArrayList<Page> {
    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }

    public Page findByKey(String key) {
        for (Page page : this) {
            // When keys repeat, the first match wins; no match returns null.
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }
}
