package com.alvavex.svenbenny.whitelabelapplication.library;

import android.view.View;

/**
 * The library header's archive button: opens the archive of downloaded issues as
 * ArchiveClickListener does.
 */
final class FeaturedArchiveClickListener implements View.OnClickListener {
    final LibraryFragment fragment;
    private final View.OnClickListener archiveClickListener;

    FeaturedArchiveClickListener(LibraryFragment libraryFragment) {
        fragment = libraryFragment;
        archiveClickListener = new ArchiveClickListener(libraryFragment);
    }

    @Override
    public final void onClick(View view) {
        archiveClickListener.onClick(view);
    }
}
