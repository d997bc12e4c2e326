/*
 * A task page that writes one zip to the export archive file, with one entry per selected issue
 * folder, named after the folder plus .mib. Each entry is itself a zip, written by a second
 * ZipOutputStream layered on the outer one, and holds the folder's files under paths relative to
 * that folder. The selection is read from the page keyed select_albums_page. The returned status
 * gives the number of issues packed.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Export step two: packs each ticked issue folder as an issue package (<issueId>.mib) into one
 * archive in the app's cache.
 */
public class ExportCompressionPage extends TaskPage {
    public ExportCompressionPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(model, callbacks, title, key);
    }

    @Override
    String work() throws IOException {
        List<String> selected = model.findByKey("select_albums_page").getData().getStringArrayList("selected");
        ZipOutputStream archive = new ZipOutputStream(new FileOutputStream(exportArchive(model.getContext())));
        try {
            // For example, a folder ending in /1234 becomes the outer entry 1234.mib.
            for (String location : selected) {
                File folder = new File(location);
                archive.putNextEntry(new ZipEntry(folder.getName() + ".mib"));
                ZipOutputStream issuePackage = new ZipOutputStream(archive);
                addFolder(issuePackage, folder, "");
                // finish() ends the package without closing the archive around it.
                issuePackage.finish();
                archive.closeEntry();
            }
        } finally {
            archive.close();
        }
        return model.getContext().getString(R.string.export_compression_status, selected.size());
    }

    /**
     * Recurses depth first and builds each entry name from the prefix, so the file folder/a/b.txt
     * is stored as a/b.txt, and empty subfolders add no entry. File.listFiles returns null for a
     * folder that cannot be listed or is not a directory; that fails the task with the path as the
     * message.
     */
    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException(folder.getPath());
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFolder(out, file, prefix + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    pump(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }
}
