/*
 * A closing wizard page. At construction it fixes a status text naming the transfer folder path in
 * its data, and a PageStatusFragment found by the page key shows that text.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.support.v4.app.Fragment;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

/**
 * Export's last step: says where the archive now is.
 */
public class ExportDonePage extends DescribedWizardPage {
    public ExportDonePage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(callbacks, title, key);
        data.putString("status", model.getContext().getString(R.string.export_done_status,
                TaskPage.transferFolder(model.getContext()).getPath()));
    }

    @Override
    public Fragment createFragment() {
        return PageStatusFragment.newInstance(getKey());
    }
}
