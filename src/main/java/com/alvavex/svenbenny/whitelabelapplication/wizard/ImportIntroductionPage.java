/*
 * A first wizard page that stores, at construction, a status text naming the transfer folder path
 * in its data and shows it in a PageStatusFragment found by the page key. The path is read once,
 * so it is not worked out again later.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.support.v4.app.Fragment;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

/**
 * Import step one: tells where to put the archive to import.
 */
public class ImportIntroductionPage extends DescribedWizardPage {
    public ImportIntroductionPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(callbacks, title, key);
        data.putString("status", model.getContext().getString(R.string.import_introduction_status,
                TaskPage.transferFolder(model.getContext()).getPath()));
    }

    @Override
    public Fragment createFragment() {
        return PageStatusFragment.newInstance(getKey());
    }
}
