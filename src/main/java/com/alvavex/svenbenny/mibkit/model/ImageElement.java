package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Image element; the caller loads the image at getUri() into the view with the image loader.
 */
public class ImageElement extends BlockElement {

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    @Override
    public View createView(Context context) {
        return createImageView(context);
    }
}
