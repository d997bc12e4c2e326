package com.alvavex.svenbenny.whitelabelapplication.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvavex.svenbenny.serviceplus.pojos.Banner;

import java.util.List;

/**
 * Pages of the library's banner pager: one BannerFragment per banner.
 */
final class BannerAdapter extends FragmentStatePagerAdapter {
    final LibraryFragment fragment;
    private final List<Banner> banners;

    BannerAdapter(LibraryFragment libraryFragment, FragmentManager fm, List<Banner> banners) {
        super(fm);
        fragment = libraryFragment;
        this.banners = banners;
    }

    @Override
    public final Fragment getItem(int position) {
        return BannerFragment.newInstance(banners.get(position));
    }

    @Override
    public final int getCount() {
        return banners.size();
    }
}
