package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.support.v4.view.w;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.h.a.b.d_2;
import com.h.a.b.e_2;
import com.h.a.b.f_2;

import java.util.List;

public final class ImagePagerAdapter extends w {

    private final d_2 imageOptions;
    /**
     * Must be set before any page is created. A null list gives zero pages.
     */
    public List<String> imageUrls;
    public View.OnClickListener clickListener;

    public ImagePagerAdapter() {
        super();

        // Create the image options
        e_2 builder = new e_2();
        builder.h = true;
        builder.i = true;
        builder.q = new com.h.a.b.c.b_2(250);
        imageOptions = builder.a();
    }

    @Override
    public int b() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean a(View view, Object object) {
        // The page object returned below is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object a(ViewGroup container, int position) {
        ImageView pageView = null;

        // With no container, no view is built and null is returned as the page object.
        if (container != null) {
            pageView = new ImageView(container.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            pageView.setLayoutParams(params);
            pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pageView.setOnClickListener(clickListener);

            // position must be within imageUrls.
            String url = imageUrls.get(position);
            f_2.a().a(url, pageView, imageOptions);

            container.addView(pageView);
        }
        return pageView;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // The view is taken out of the container first. Only image views are then passed to f_2.
        container.removeView((View) object);

        if (ImageView.class.isInstance(object)) {
            f_2.a().a((ImageView) object);
        }
    }

    @Override
    public int c() {
        return -2;
    }
}
