package com.alvavex.svenbenny.whitelabelapplication.library;

import com.alvavex.svenbenny.whitelabelapplication.FeaturedListener;

/**
 * Refreshes the library's featured content view on the main thread when the featured product
 * changes.
 */
final class ProductListener implements FeaturedListener, Runnable {
    final LibraryFragment fragment;

    ProductListener(LibraryFragment libraryFragment) {
        fragment = libraryFragment;
    }

    @Override
    public final void onFeaturedContentChanged() {
        // The loaded callbacks may run off the main thread; the fragment's handler is on it.
        fragment.handler.post(this);
    }

    @Override
    public final void run() {
        fragment.updateFeaturedContent();
    }
}
