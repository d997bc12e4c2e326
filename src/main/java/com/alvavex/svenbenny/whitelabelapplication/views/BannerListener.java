package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Told by a BannerViewPager when the user starts and stops touching the banners.
 */
public interface BannerListener {
    void pauseBannerRotation();

    void resumeBannerRotation();
}
