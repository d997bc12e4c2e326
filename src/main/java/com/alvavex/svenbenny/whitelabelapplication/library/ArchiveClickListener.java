package com.alvavex.svenbenny.whitelabelapplication.library;

import android.view.View;

import com.houstondynamo.dynamomatchdayandroid.R;

/**
 * Opens the archive of downloaded issues over the library, in the activity's content frame; Back
 * returns to the library.
 */
final class ArchiveClickListener implements View.OnClickListener {
    final LibraryFragment fragment;

    ArchiveClickListener(LibraryFragment libraryFragment) {
        fragment = libraryFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentFrame, new ArchiveFragment(), ArchiveFragment.TAG)
                .addToBackStack(ArchiveFragment.TAG)
                .commit();
    }
}
