package com.alvavex.svenbenny.whitelabelapplication.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;

// A fragment for showing banners
public final class BannerFragment extends Fragment {
    // Members
    ImageView imageView;
    /**
     * Stays null when the link could not be parsed; the click handler then does nothing.
     */
    Uri linkUri;

    // Logger
    private static final String logTag = Banner.class.getSimpleName();

    // Constructor
    public BannerFragment() { }

    // Creates a new instance of the fragment with a banner's image and link
    public static BannerFragment newInstance(Banner banner) {
        // Create new instance
        BannerFragment fragment = new BannerFragment();

        // Set arguments
        Bundle args = new Bundle();
        // The "image" and "url" keys must match the ones read back in onCreateView.
        args.putString("image", banner.getImage());
        args.putString("url", banner.getLink());
        fragment.setArguments(args);

        // Return fragment
        return fragment;
    }

    // Called when the fragment is created
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load default options
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.cacheInMemory(true);
        final DisplayImageOptions defaultOptions = optionsBuilder.build();

        // Get arguments
        Bundle arguments = this.getArguments();
        String imageUrl = arguments.getString("image");
        // A banner without a link gives null here, which Uri.parse rejects with the
        // NullPointerException caught below.
        String linkUrl = arguments.getString("url");

        // Try and parse Uri
        try {
            linkUri = Uri.parse(linkUrl);
        }
        // The Uri couldn't be parsed, log error
        catch (NullPointerException ex) {
            Logger.error(logTag, "Unable to parse uri: " + linkUrl);
        }

        // Init ImageView
        imageView = new ImageView(getActivity());

        // Set dimensions for ImageView
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));

        // Use matrix to scale the image
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Set click listener on ImageView
        imageView.setOnClickListener(new View.OnClickListener() {
            // Does nothing unless a link with a scheme was parsed. The "internal" scheme stays in
            // the app; any other scheme goes to an app chooser.
            @Override
            public final void onClick(View view) {
                // Sanity checks
                if (linkUri == null || linkUri.getScheme() == null) return;

                // Check if this is an internal link
                if (linkUri.getScheme().equals("internal")) {
                    // Send event to launch another fragment
                    InternalLinkEvent event = new InternalLinkEvent();
                    event.mDestination = linkUri.getSchemeSpecificPart().substring(2);
                    EventBus.getDefault().post(event);
                }
                // Or try to display it externally
                else {
                    // Create Intent
                    Intent i = new Intent(Intent.ACTION_VIEW, linkUri);

                    // Open intent, display it as chooser
                    getActivity().startActivity(Intent.createChooser(i, null));
                }
            }
        });

        // Fetch image
        ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(imageView), defaultOptions, new SimpleImageLoadingListener() {
            // Sizes the view to the loaded bitmap, but only while the fragment is still attached
            // to an activity.
            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap bmp)
            {
                // Get activity
                Activity activity = getActivity();

                // If the fragment is attached to an activity
                if (activity != null) {
                    // Get display dimensions
                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    // Uses the longer screen side so the scale is the same in portrait and
                    // landscape. For example, a 1080x1920 screen with a 640 px wide bitmap gives a
                    // scale of 1920 / 640 = 3.0.
                    int screenWidth = Math.max(metrics.heightPixels, metrics.widthPixels);

                    // Calculate scale to fill screen dimensions
                    float scale = (float)screenWidth / (float)bmp.getWidth();

                    // Create and set matrix
                    Matrix matrix = new Matrix();
                    // Scales both axes by the same factor, which keeps the aspect ratio; the view
                    // is then resized to the scaled bitmap.
                    matrix.setScale(scale, scale);
                    imageView.setImageMatrix(matrix);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);

                    // Resize the ImageView according to matrix scaling
                    view.getLayoutParams().width = (int)((float)bmp.getWidth()*scale);
                    view.getLayoutParams().height = (int)((float)bmp.getHeight()*scale);
                    view.requestLayout();
                }
            }
        }, null);

        // Return the ImageView
        return imageView;
    }
}
