/*
 * Shows a swipeable set of remote images, one centred ImageView per page. Each page loads the URL
 * at its index in imageUrls asynchronously, with memory and disk caching and a 250 ms fade-in.
 * Callers fill the public imageUrls and clickListener fields, and every page gets that same
 * listener. instantiateItem builds pages and destroyItem tears them down, also cancelling any
 * pending load for the removed view. Because getItemPosition always answers POSITION_NONE,
 * notifyDataSetChanged rebuilds every page from the current list.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter {

    private final DisplayImageOptions imageOptions;
    /**
     * Read on each getCount and instantiateItem call; while it is null the pager shows no pages.
     */
    public List<String> imageUrls;
    public View.OnClickListener clickListener;

    public ImagePagerAdapter() {
        super();

        // Create the image options
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new FadeInBitmapDisplayer(250));
        imageOptions = builder.build();
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With a null container nothing is created and null is returned as the page key.
        ImageView pageView = null;

        if (container != null) {
            pageView = new ImageView(container.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            pageView.setLayoutParams(params);
            pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The listener is copied onto the view at creation, so one assigned later only reaches
            // pages built afterwards.
            pageView.setOnClickListener(clickListener);

            String url = imageUrls.get(position);
            ImageLoader.getInstance().displayImage(url, pageView, imageOptions);

            container.addView(pageView);
        }
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is taken out of the container first. Only image views are then passed to ImageLoader.
        container.removeView((View) object);

        if (ImageView.class.isInstance(object)) {
            ImageLoader.getInstance().cancelDisplayTask((ImageView) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
