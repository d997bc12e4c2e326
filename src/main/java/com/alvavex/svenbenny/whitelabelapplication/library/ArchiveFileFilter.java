package com.alvavex.svenbenny.whitelabelapplication.library;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the downloaded issue folders of the content folder: folders named by an issue id.
 */
final class ArchiveFileFilter implements FileFilter {
    final LibraryFragment fragment;

    ArchiveFileFilter(LibraryFragment libraryFragment) {
        fragment = libraryFragment;
    }

    @Override
    public final boolean accept(File file) {
        return file.isDirectory() && TextUtils.isDigitsOnly(file.getName());
    }
}
