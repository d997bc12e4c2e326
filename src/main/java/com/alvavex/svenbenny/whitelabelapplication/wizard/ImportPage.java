/*
 * A task page that picks, from the readable transfer folder, the .zip file with the latest
 * modification time. It copies that file to the import archive path in the cache and returns a
 * status naming it.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

import java.io.File;
import java.io.IOException;

/**
 * Import step three: finds the newest archive in the transfer folder and copies it into the app's
 * cache.
 */
public class ImportPage extends TaskPage {
    public ImportPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(model, callbacks, title, key);
    }

    @Override
    String work() throws IOException {
        File folder = usableTransferFolder(false);
        File newest = null;
        for (File file : folder.listFiles()) {
            // Only plain files whose names end in lower-case .zip count. A later file must be
            // strictly newer, so on equal times the first one listed wins.
            if (file.isFile() && file.getName().endsWith(".zip") && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        if (newest == null) {
            throw new IOException(model.getContext().getString(R.string.import_no_archive, folder.getPath()));
        }
        copy(newest, importArchive(model.getContext()));
        return model.getContext().getString(R.string.import_import_status, newest.getName());
    }
}
