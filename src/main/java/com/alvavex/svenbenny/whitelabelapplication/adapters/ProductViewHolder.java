package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The child views of a list row, kept in the row's tag.
 */
final class ProductViewHolder {
    ImageView thumbnailImage;
    TextView titleLabel;
    TextView descriptionText;
}
