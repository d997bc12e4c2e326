/*
 * Lays out products as rows of a grid inside a list: each list item is a horizontal LinearLayout
 * holding columnCount product cells, so row i shows products from i*columnCount up to the next
 * row. Products live in allProducts, a TreeSet ordered by the shared comparator, and are added or
 * removed under lock. Each change reruns the current filter, which replaces visibleProducts
 * asynchronously, or points visibleProducts back at allProducts when no filter exists yet. getView
 * reuses row and cell views, sizes covers from the row width and pads a short last row with
 * invisible placeholders.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

public final class ProductGridAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = ProductGridAdapter.class.getSimpleName();

    private final Context context;
    private final DisplayImageOptions imageOptions;

    // A collection of products
    // Note: A TreeSet will filter out duplicate entries and sort the products automatically
    public final TreeSet<ProductInfo> allProducts;
    /**
     * Either the very same set as allProducts or a filtered set published by ProductFilter;
     * package access lets the filter replace it.
     */
    TreeSet<ProductInfo> visibleProducts;
    /**
     * Products per row; it must be above zero, since getCount and getView divide by it.
     */
    private int columnCount;
    /**
     * Created on the first getFilter call; until then refreshVisibleProducts shows every product
     * unfiltered.
     */
    private ProductFilter filter;
    /**
     * Guards allProducts during add and remove here and during the scan in
     * ProductFilter.performFiltering.
     */
    public final Object lock = new Object();

    // A clicklistener that will receive clicks on the objects in the grid
    OnProductClickListener clickListener;

    // Handles a click on the product at the given position
    static void handleProductClick(ProductGridAdapter adapter, View view, int position) {
        // A click with no listener set is ignored; the id passed on is getItemId(position), which
        // equals the position itself.
        if (adapter.clickListener != null) {
            OnProductClickListener listener = adapter.clickListener;
            listener.onProductClick(view, adapter.getItemId(position));
        }
    }

    private ProductGridAdapter(Context context, TreeSet<ProductInfo> tree) {

        this.context = context;
        allProducts = new TreeSet<ProductInfo>(getComparator());
        visibleProducts = allProducts;
        columnCount = this.context.getResources().getInteger(R.integer.library_grid_items);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Cells show the brand background colour while loading or when the URL is empty, and a
        // default cover when loading fails.
        builder.showImageForEmptyUri(R.color.brand_background_color);
        builder.showImageOnLoading(R.color.brand_background_color);
        builder.showImageOnFail(R.drawable.issue_cover_thumbnail);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new FadeInBitmapDisplayer(250));
        imageOptions = builder.build();
    }

    public ProductGridAdapter(Context context) {
        this(context, null);
    }

    public void addProduct(ProductInfo product) {
        synchronized (lock) {
            allProducts.add(product);
            // Rerunning the filter here means a new product only appears in a filtered grid if it
            // matches the current search text.
            refreshVisibleProducts();
        }
    }

    public void removeProductById(Long productId) {
        synchronized (lock) {
            Iterator<ProductInfo> iterator = allProducts.iterator();
            // Scans the whole set, since it is ordered by the comparator and not by id, and
            // removes each product whose id matches.
            while (iterator.hasNext()) {
                if (iterator.next().issueId == productId)
                    iterator.remove();
            }
            refreshVisibleProducts();
        }
    }

    public void removeProduct(ProductInfo product) {
        synchronized (lock) {
            allProducts.remove(product);
            refreshVisibleProducts();
        }
    }

    @Override
    public int getCount() {
        // Counts rows, not products: 7 visible products in 3 columns give ceil(7 / 3) = 3 rows,
        // the last holding one product and two placeholders.
        return (int) Math.ceil(visibleProducts.size() * 1.0f / columnCount);
    }

    private ProductInfo getProductAt(int position) {
        // Walks the sorted set from the start, so each lookup takes time linear in the position;
        // past the end it returns null.
        int counter = 0;
        for (final ProductInfo product : visibleProducts) {
            if (counter == position) {
                return product;
            } else {
                counter++;
            }
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        return getProductAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ProductInfo findProductById(Long id) {

        // Iterate the lists to find the product
        for (final ProductInfo product : allProducts) {

            if (id.equals(product.issueId)) {
                return product;
            }
        }

        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row width comes from the parent, falling back to the recycled row's width, and stays 0
        // if neither is given.
        int itemWidth = 0;
        if (parent != null)
            itemWidth = parent.getWidth() / columnCount;
        else if (convertView != null)
            itemWidth = convertView.getWidth() / columnCount;

        int margin = (int) context.getResources().getDimension(R.dimen.library_horizontal_margin);

        // Removes each cell's share of the outer margins plus its gap: with a 1080 px parent, 3
        // columns and a margin of 16, 1080 / 3 = 360 and 360 - (16 / 3 + 16) = 360 - 21 = 339 px.
        itemWidth -= margin / columnCount + margin;

        LinearLayout targetLayout;
        if (convertView == null) {
            targetLayout = new LinearLayout(context);
            targetLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            // A recycled row is taken to be a LinearLayout built by this method, and its children
            // are reused by column index.
            targetLayout = (LinearLayout) convertView;
        }

        for (int column = 0; column < columnCount; column++) {
            // Row 2 of a 3-column grid covers products 6, 7 and 8.
            int productPosition = position * columnCount + column;

            View view = targetLayout.getChildAt(column);

            boolean addToContainer = false;
            if (view == null) {
                addToContainer = true;
            }

            ProductInfo product;
            if (productPosition < visibleProducts.size()) {
                product = getProductAt(productPosition);

                ProductItemView itemView;
                // Only a ProductItemView can be rebound; a placeholder left in this slot by an
                // earlier short row is replaced instead.
                if (view != null && ProductItemView.class.isInstance(view))
                    itemView = (ProductItemView) view;
                else
                    itemView = null;

                GridItemViewHolder itemHolder;

                if (itemView != null) {
                    itemHolder = (GridItemViewHolder) itemView.getTag();
                } else {

                    // Inflated without a parent, so it has no layout params until addView below
                    // gives it LinearLayout defaults.
                    itemView = (ProductItemView) LayoutInflater.from(context).inflate(R.layout.issue_list_item, null);

                    ImageView thumbnailImage = (ImageView) itemView.findViewById(R.id.product_thumbnail);
                    TextView titleLabel = (TextView) itemView.findViewById(R.id.product_title);
                    TextView descriptionText = (TextView) itemView.findViewById(R.id.product_description);

                    itemHolder = new GridItemViewHolder();
                    itemHolder.thumbnailImage = thumbnailImage;
                    itemHolder.titleLabel = titleLabel;
                    itemHolder.descriptionText = descriptionText;
                    itemView.setTag(itemHolder);
                }

                itemView.setProduct(product);

                if (product.locked)
                    itemView.setDownloadButtonText(R.string.store_free_issue_button);

                // Load the thumbnail
                ImageLoader.getInstance().displayImage(product.thumbnailUrl, itemHolder.thumbnailImage, imageOptions);

                // Correct the size of the image view so all covers will look the same
                int thumbnailHeight = (int) ((itemWidth * 1.0f - context.getResources().getDimension(R.dimen.grid_item_padding) * 2.0f) * 1.33f);

                ViewGroup.LayoutParams params = itemHolder.thumbnailImage.getLayoutParams();
                params.height = thumbnailHeight;
                itemHolder.thumbnailImage.setLayoutParams(params);

                itemHolder.titleLabel.setText(product.title);
                if (itemHolder.descriptionText != null)
                    itemHolder.descriptionText.setText(product.description);

                // The same child can stay in place; otherwise any old child in the slot is removed
                // and the new cell is inserted at the same column index.
                if (itemView == view) {
                    view = itemView;
                    addToContainer = false;
                } else {
                    if (view != null)
                        targetLayout.removeView(view);
                    view = itemView;
                    addToContainer = true;
                }

                view.setVisibility(View.VISIBLE);
                // A fresh listener ties the cell to its current index in visibleProducts, since a
                // reused cell may now show another product.
                view.setOnClickListener(new ProductItemClickListener(this, productPosition));


            } else {

                if (view == null) {
                    // An INVISIBLE placeholder still takes up its width, so cells in the last row
                    // line up with the columns above.
                    view = new View(context);
                }
                view.setVisibility(View.INVISIBLE);
            }

            if(addToContainer) {
                targetLayout.addView(view, column);
            }

            // Every child here, whether reused or just added, carries LinearLayout params, so the
            // cast holds.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = itemWidth;
            // Outer cells take the full margin on their outer side and half on the inner side, so
            // two neighbours together leave one full margin between them; a one-column grid takes
            // the first branch.
            if (column == 0)
                params.setMargins(margin, 0, margin / 2, 0);
            else if (column == columnCount - 1)
                params.setMargins(margin / 2, 0, margin, 0);
            else
                params.setMargins(margin / 2, 0, margin / 2, 0);
            view.setLayoutParams(params);
        }

        return targetLayout;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Rows regroup at once because getCount and getView read columnCount on each call.
        notifyDataSetChanged();
    }

    public static Comparator<ProductInfo> getComparator() {
        return comparator;
    }

    /**
     * The comparator also decides equality in the TreeSets: when it returns 0, the second product
     * is dropped as a duplicate.
     */
    static Comparator<ProductInfo> comparator = new Comparator<ProductInfo>() {

        public int compare(ProductInfo leftSide, ProductInfo rightSide) {

            // Compare by product type first
            int leftSideType = leftSide.productType;
            int rightSideType = rightSide.productType;

            // Invalid product types sort before valid ones
            if (leftSideType == -1 || rightSideType == -1) {
                if (leftSideType == rightSideType) {
                    return compareById(leftSide, rightSide);
                } else if (leftSideType != -1) {
                    return 1;
                } else {
                    return -1;
                }
            }

            // Type 1 products sort before type 0 products
            if (leftSideType == 1 && rightSideType == 0)
                return -1;
            if (leftSideType == 0 && rightSideType == 1)
                return 1;

            Date leftSideDate = leftSide.releaseDate;
            Date rightSideDate = rightSide.releaseDate;

            // When neither product has a date, products of the same type fall back to issueId
            // order.
            if (leftSideDate == null && rightSideDate == null) {
                if (leftSideType == rightSideType)
                    return compareById(leftSide, rightSide);
                return 0;
            }

            // Within the same type group, a product without a release date sorts before dated
            // ones.
            if (leftSideDate == null)
                return -1;
            if (rightSideDate == null)
                return 1;

            // Arguments are swapped so newer release dates come first; products of one date are
            // ordered by issueId, so neither is dropped as a duplicate.
            int byDate = rightSideDate.compareTo(leftSideDate);
            return byDate != 0 ? byDate : compareById(leftSide, rightSide);
        }

        private int compareById(ProductInfo leftSide, ProductInfo rightSide) {
            // Ascending issueId, so ids 5 and 9 put 5 first.
            return leftSide.issueId < rightSide.issueId ? -1 : leftSide.issueId == rightSide.issueId ? 0 : 1;
        }
    };

    /**
     * Updates the visible products (after filtering)
     */
    public void refreshVisibleProducts() {
        // Filtering is asynchronous, so visibleProducts changes only once ProductFilter publishes
        // its results on the UI thread.
        if (filter != null)
            filter.filter(filter.constraint);
        else
            visibleProducts = allProducts;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ProductFilter(this);
        }
        return filter;
    }

}
