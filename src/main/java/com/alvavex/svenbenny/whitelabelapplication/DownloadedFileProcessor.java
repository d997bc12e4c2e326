package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded package (.mib, a zip of one issue folder) on a background thread and posts
 * DecompressEvents on the bus: one when it starts, one with the result when it is done.
 */
public class DownloadedFileProcessor {
    static final String TAG = DownloadedFileProcessor.class.getSimpleName();

    /**
     * Unpacks into decompressPath or, when that is null, into the issue folder named like the file
     * without ".mib" in the local content folder ("/content/42.mib" into "<localDirectory>42"), the
     * path the product's issueLocation and its bookmarks use.
     */
    public static void process(final String mibPath, final String decompressPath) {
        new Thread() {
            @Override
            public void run() {
                DecompressEvent event = new DecompressEvent();
                event.mMIBPath = mibPath;
                event.mDecompressPath = decompressPath;
                if (decompressPath == null) {
                    String fileName = new File(mibPath).getName();
                    event.mDecompressPath = ServicePlusManager.instance.localDirectory
                            + fileName.substring(0, fileName.length() - 4);
                }
                EventBus.getDefault().post(event);

                DecompressEvent doneEvent = new DecompressEvent();
                doneEvent.mMIBPath = event.mMIBPath;
                doneEvent.mDecompressPath = event.mDecompressPath;
                try {
                    unzip(new File(mibPath), new File(event.mDecompressPath));
                    doneEvent.result = true;
                } catch (IOException e) {
                    Logger.error(TAG, "Unable to unpack " + mibPath, e);
                }
                doneEvent.isDone = true;
                EventBus.getDefault().post(doneEvent);
            }
        }.start();
    }

    /** Throws IOException when the file is missing or not a zip with at least one entry. */
    private static void unzip(File mibFile, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(mibFile));
        try {
            byte[] buffer = new byte[8192];
            int entries = 0;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                entries++;
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
            if (entries == 0) {
                throw new IOException("No entries in " + mibFile);
            }
        } finally {
            zip.close();
        }
    }
}
