/*
 * A task page that reads the copied import archive entry by entry. Each entry ending in .mib is
 * written as a package file into the local issue folder, unzipped into a folder of the same name
 * without .mib, and then deleted, and a finished ImportWizardDecompressEvent is posted through the
 * main handler. After the loop the archive is deleted and a status with the number of issues
 * unpacked is returned.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.events.ImportWizardDecompressEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import de.greenrobot.event.EventBus;

/**
 * Import step four: unpacks each issue package of the copied archive into the local issue folder
 * and posts an ImportWizardDecompressEvent for it on the main thread, so the issue joins the grids.
 */
public class ImportDecompressionPage extends TaskPage {
    public ImportDecompressionPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(model, callbacks, title, key);
    }

    @Override
    String work() throws IOException {
        File archive = importArchive(model.getContext());
        String localDirectory = ServicePlusManager.instance.localDirectory;
        int count = 0;
        ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Other entries are skipped, so an archive holding only folders or other files
                // imports zero issues without failing.
                if (entry.isDirectory() || !entry.getName().endsWith(".mib")) {
                    continue;
                }
                // The path is built by plain string joining, so localDirectory is expected to end
                // with a separator.
                File issuePackage = new File(localDirectory + entry.getName());
                copy(in, issuePackage);
                final ImportWizardDecompressEvent event = new ImportWizardDecompressEvent();
                event.mMIBPath = issuePackage.getPath();
                // Drops the four characters of ".mib", so the entry 1234.mib unpacks into
                // localDirectory + "1234".
                event.mDecompressPath = localDirectory + entry.getName().substring(0, entry.getName().length() - 4);
                unpack(issuePackage, new File(event.mDecompressPath));
                issuePackage.delete();
                event.isDone = true;
                event.result = true;
                // The event is captured as final and posted through mainHandler, so subscribers
                // get it on the main thread while the loop carries on.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
                count++;
            }
        } finally {
            in.close();
        }
        archive.delete();
        return model.getContext().getString(R.string.import_decompression_status, count);
    }

    /**
     * Folder entries are created as folders. File entries create their parent first, since a zip
     * may list a file before its folder entry, or without one.
     */
    private static void unpack(File issuePackage, File folder) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(issuePackage));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    copy(in, file);
                }
            }
        } finally {
            in.close();
        }
    }
}
