package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A wizard page with work to do: the work runs off the main thread when the page is shown; its
 * status text goes into the page data under "status", and "done" is set once it has succeeded.
 * Also knows the transfer folder on the shared storage and the archives in the app's cache.
 */
abstract class TaskPage extends DescribedWizardPage {
    private static final String TAG = TaskPage.class.getSimpleName();

    final WizardModel model;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    Thread worker;

    TaskPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(callbacks, title, key);
        this.model = model;
    }

    /** The page's work, run off the main thread; returns the status to show when it succeeded. */
    abstract String work() throws IOException;

    @Override
    public boolean isCompleted() {
        return data.getBoolean("done", false);
    }

    /** Starts the work unless it is done or already running. */
    @Override
    public void onSelected() {
        if (isCompleted() || (worker != null && worker.isAlive())) {
            super.onSelected();
            return;
        }
        data.putBoolean("running", true);
        data.putString("status", model.getContext().getString(R.string.wizard_working));
        notifyDataChanged();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String status;
                boolean done = false;
                try {
                    status = work();
                    done = true;
                } catch (IOException e) {
                    Logger.error(TAG, getKey() + " failed: " + e.getMessage());
                    status = model.getContext().getString(R.string.wizard_failed, e.getMessage());
                }
                final String finalStatus = status;
                final boolean finalDone = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.putBoolean("running", false);
                        data.putBoolean("done", finalDone);
                        data.putString("status", finalStatus);
                        notifyDataChanged();
                    }
                });
            }
        });
        worker.start();
    }

    @Override
    public Fragment createFragment() {
        return PageStatusFragment.newInstance(getKey());
    }

    /** The one folder on the shared external storage that exports go to and imports come from. */
    static File transferFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.wizard_transfer_folder));
    }

    /** The transfer folder when the storage is mounted and the folder can be read (and written). */
    File usableTransferFolder(boolean forWriting) throws IOException {
        String state = Environment.getExternalStorageState();
        File folder = transferFolder(model.getContext());
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state)
                || (!forWriting && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
        if (mounted && forWriting && !folder.isDirectory()) {
            folder.mkdirs();
        }
        if (!mounted || !folder.isDirectory() || !folder.canRead() || (forWriting && !folder.canWrite())) {
            throw new IOException(model.getContext().getString(R.string.wizard_folder_unusable, folder.getPath()));
        }
        return folder;
    }

    static File exportArchive(Context context) {
        return new File(context.getCacheDir(), "export.zip");
    }

    static File importArchive(Context context) {
        return new File(context.getCacheDir(), "import.zip");
    }

    /** Writes what is left of the input into the output; both stay open. */
    static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /** Writes what is left of the stream into the file; the stream stays open. */
    static void copy(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            pump(in, out);
        } finally {
            out.close();
        }
    }

    static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            copy(in, to);
        } finally {
            in.close();
        }
    }
}
