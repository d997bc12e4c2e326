package com.alvavex.svenbenny.whitelabelapplication.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.serviceplus.pojos.Banner;

import java.util.List;

/**
 * Pages of the library's banner pager: each page is a frame holding the BannerFragment of one
 * banner (BannerFragment sizes its image with frame layout parameters).
 */
final class BannerAdapter extends PagerAdapter {
    final LibraryFragment fragment;
    private final FragmentManager fragmentManager;
    private final List<Banner> banners;
    private FragmentTransaction transaction;

    BannerAdapter(LibraryFragment libraryFragment, FragmentManager fm, List<Banner> banners) {
        fragment = libraryFragment;
        fragmentManager = fm;
        this.banners = banners;
    }

    @Override
    public final int getCount() {
        return banners.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(container.getContext());
        page.setId(ViewCompat.generateViewId());
        container.addView(page);
        Fragment banner = BannerFragment.newInstance(banners.get(position));
        page.setTag(banner);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.add(page.getId(), banner);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) page.getTag());
        container.removeView(page);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        // The frames are in the pager by now, so the fragments find their containers.
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
