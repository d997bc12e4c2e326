/*
 * Binds a list of products to rows inflated from the shared product item layout, reusing a
 * recycled ProductItemView and its view holder when one is offered. Each row gets its product, a
 * cached thumbnail load with a fade-in, the title and the description. The cover height is sized
 * as if the list were split into the grid's column count, so covers here match those of the grid
 * adapter.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import java.util.List;

public final class ProductListAdapter extends ArrayAdapter<ProductInfo> {

    private DisplayImageOptions imageOptions;

    public ProductListAdapter(Context context, int textViewResourceId, List<ProductInfo> objects) {
        // The list is handed to ArrayAdapter, so getItem and getCount read it directly.
        super(context, 0, objects);

        // Create the image options
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The default cover is shown while loading, when loading fails and when the URL is empty.
        builder.showImageForEmptyUri(R.drawable.issue_cover_thumbnail);
        builder.showImageOnFail(R.drawable.issue_cover_thumbnail);
        builder.showImageOnLoading(R.drawable.issue_cover_thumbnail);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new FadeInBitmapDisplayer(250));
        imageOptions = builder.build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ProductInfo product = getItem(position);
        ProductItemView itemView;

        // Any other kind of recycled view is dropped and a new row is inflated.
        if (convertView != null && ProductItemView.class.isInstance(convertView))
            itemView = (ProductItemView) convertView;
        else
            itemView = null;

        ProductViewHolder itemHolder;

        if (itemView != null) {
            // Rows built below store their holder as the tag, so findViewById runs once per row
            // view, not on every bind.
            itemHolder = (ProductViewHolder) itemView.getTag();
        } else {

            itemHolder = new ProductViewHolder();

            itemView = (ProductItemView) LayoutInflater.from(getContext()).inflate(R.layout.issue_list_item, null);

            ImageView thumbnailImage = (ImageView) itemView.findViewById(R.id.product_thumbnail);
            TextView titleLabel = (TextView) itemView.findViewById(R.id.product_title);
            TextView descriptionText = (TextView) itemView.findViewById(R.id.product_description);

            itemHolder.thumbnailImage = thumbnailImage;
            itemHolder.titleLabel = titleLabel;
            itemHolder.descriptionText = descriptionText;
            itemView.setTag(itemHolder);
        }

        // Connect the product to the view
        itemView.setProduct(product);

        // Load the thumbnail
        ImageLoader.getInstance().displayImage(product.thumbnailUrl, itemHolder.thumbnailImage, imageOptions);

        // Correct the size of the image view so all covers will look the same
        float padding = getContext().getResources().getDimension(R.dimen.grid_item_padding);
        int columns = getContext().getResources().getInteger(R.integer.library_grid_items);

        int columnWidth = 0;
        if (parent != null)
            columnWidth = parent.getWidth() / columns;

        int thumbnailHeight = (int) ((columnWidth * 1.0f - padding * 2.0f) * 1.33f);

        ViewGroup.LayoutParams params = itemHolder.thumbnailImage.getLayoutParams();
        params.height = thumbnailHeight;
        itemHolder.thumbnailImage.setLayoutParams(params);

        itemHolder.titleLabel.setText(product.title);
        if (itemHolder.descriptionText != null) {
            itemHolder.descriptionText.setText(product.description);
            // A fixed four lines keeps every row's description block the same height.
            itemHolder.descriptionText.setLines(4);
        }

        itemView.refresh();
        return itemView;
    }
}
