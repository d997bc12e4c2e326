package com.alvavex.svenbenny.whitelabelapplication.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvavex.svenbenny.serviceplus.pojos.Banner;

import java.util.List;

/**
 * Pages of the library's banner pager: the BannerFragment of each banner, added to the pager itself
 * under a tag of its position, so when the library's view is made again the fragments find their
 * container and the pager finds them.
 */
final class BannerAdapter extends FragmentPagerAdapter {
    final LibraryFragment fragment;
    private final List<Banner> banners;

    BannerAdapter(LibraryFragment libraryFragment, FragmentManager fm, List<Banner> banners) {
        super(fm);
        fragment = libraryFragment;
        this.banners = banners;
    }

    @Override
    public final int getCount() {
        return banners.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return BannerFragment.newInstance(banners.get(position));
    }
}
