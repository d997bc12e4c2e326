package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.views.InnerPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The images of a slideshow block, one per page of an InnerPager of width x height, which the
 * deck lets take the horizontal drags over it.
 */
public class SlideshowElement extends BlockElement {
    public final ArrayList<ImageElement> images = new ArrayList<>();
    public int width;
    public int height;

    @Override
    public View createView(final Context context) {
        InnerPager pager = new InnerPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = images.get(position).createImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(imageView);
                ImageLoader.getInstance().displayImage(images.get(position).getUri().toString(), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // BlockViewBuilder gives this kind of element the size of its content, here the pager's
        FrameLayout frame = new FrameLayout(context);
        frame.addView(pager, width, height);
        return frame;
    }
}
