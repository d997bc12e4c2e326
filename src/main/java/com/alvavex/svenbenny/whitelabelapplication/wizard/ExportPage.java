package com.alvavex.svenbenny.whitelabelapplication.wizard;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Export step four: copies the packed archive into the transfer folder under a dated name and
 * drops the copy in the cache.
 */
public class ExportPage extends TaskPage {
    public ExportPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(model, callbacks, title, key);
    }

    @Override
    String work() throws IOException {
        File archive = exportArchive(model.getContext());
        String name = "issues_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".zip";
        File target = new File(usableTransferFolder(true), name);
        copy(archive, target);
        archive.delete();
        return model.getContext().getString(R.string.export_export_status, target.getPath());
    }
}
