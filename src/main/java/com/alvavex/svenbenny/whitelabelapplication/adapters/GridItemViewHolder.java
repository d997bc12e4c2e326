package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The child views of a grid cell, kept in the cell's tag.
 */
final class GridItemViewHolder {
    ImageView thumbnailImage;
    TextView titleLabel;
    TextView descriptionText;
}
