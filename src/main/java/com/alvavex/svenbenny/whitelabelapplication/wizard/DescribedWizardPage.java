package com.alvavex.svenbenny.whitelabelapplication.wizard;

import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;

// An extended wizard page that features a description
public abstract class DescribedWizardPage extends Page {
    // The wizard page's description
    String description;

    // Constructor
    public DescribedWizardPage(PageCallbacks callbacks, String title, String key) {
        // The description is not set here; the page tree factories assign it right after
        // construction.
        super(callbacks, title, key);
    }
}
