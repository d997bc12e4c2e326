/*
 * A final wizard page that only shows a PageStatusFragment found by its key; unlike the other
 * closing pages, it puts no status into its data at construction.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.support.v4.app.Fragment;

import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

/**
 * Import's last step: the imported issues are in the library.
 */
public class ImportDonePage extends DescribedWizardPage {
    public ImportDonePage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(callbacks, title, key);
    }

    @Override
    public Fragment createFragment() {
        return PageStatusFragment.newInstance(getKey());
    }
}
