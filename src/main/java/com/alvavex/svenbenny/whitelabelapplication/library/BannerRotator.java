package com.alvavex.svenbenny.whitelabelapplication.library;

import android.support.v4.view.PagerAdapter;

/**
 * Moves the library's banner pager to the next banner, wrapping after the last, and posts itself
 * again after the banner interval.
 */
final class BannerRotator implements Runnable {
    final LibraryFragment fragment;

    BannerRotator(LibraryFragment libraryFragment) {
        fragment = libraryFragment;
    }

    @Override
    public final void run() {
        PagerAdapter adapter = fragment.bannerPager != null ? fragment.bannerPager.getAdapter() : null;
        if (adapter != null && adapter.getCount() > 0) {
            int next = (fragment.bannerPager.getCurrentItem() + 1) % adapter.getCount();
            fragment.bannerPager.setCurrentItem(next, true);
        }
        fragment.handler.postDelayed(this, fragment.bannerIntervalMs);
    }
}
