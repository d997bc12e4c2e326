package com.alvavex.svenbenny.whitelabelapplication.wizard;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

import java.io.IOException;

/**
 * Export step three: checks that the transfer folder is there (creating it) and can be written.
 */
public class ExportConnectPage extends TaskPage {
    public ExportConnectPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(model, callbacks, title, key);
    }

    @Override
    String work() throws IOException {
        return model.getContext().getString(R.string.wizard_folder_ready, usableTransferFolder(true).getPath());
    }
}
