package com.alvavex.svenbenny.whitelabelapplication.views;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * A product cell (root of issue_list_item) with the one action its state allows: Buy with the
 * price for a product the user has no right to, Download for one the user may have (entitled, or
 * locked: the store has no record to sell), a downloading text while DownloadManager fetches it,
 * Read once unpacked (view state 3 in "AlvaVexStoreItemViewStates") and Retry after a failure (99).
 */
public class ProductItemView extends LinearLayout implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    static final String VIEW_STATES = "AlvaVexStoreItemViewStates";
    static final int BUY = 0;
    static final int DOWNLOAD = 1;
    static final int DOWNLOADING = 2;
    static final int READ = 3;
    static final int RETRY = 99;

    protected ProductInfo product;
    private final SharedPreferences viewStates;
    private Button actionButton;
    private int action;
    private int downloadTextId;

    public ProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewStates = context.getSharedPreferences(VIEW_STATES, Context.MODE_PRIVATE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionButton = (Button) findViewById(R.id.product_action_button);
        actionButton.setOnClickListener(this);
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
        downloadTextId = R.string.store_download_button;
        refresh();
    }

    /**
     * Sets the text of the Download action; the grid uses it for the free-issue text of locked
     * products.
     */
    public void setDownloadButtonText(int textId) {
        downloadTextId = textId;
        refresh();
    }

    /**
     * Reads the product's state again and shows its action.
     */
    public void refresh() {
        String id = String.valueOf(product.issueId);
        int state = viewStates.getInt(id, 0);
        if (viewStates.contains(id + "_downloadID")) {
            action = DOWNLOADING;
        } else if (state == READ || product.loadedFromDisk) {
            action = READ;
        } else if (state == RETRY) {
            action = RETRY;
        } else if (product.entitled || product.locked) {
            action = DOWNLOAD;
        } else {
            action = BUY;
        }
        actionButton.setEnabled(action != DOWNLOADING);
        switch (action) {
        case BUY:
            if (product.price != null) {
                actionButton.setText(product.price);
            } else {
                actionButton.setText(R.string.store_buy_button);
            }
            break;
        case DOWNLOAD:
            actionButton.setText(downloadTextId);
            break;
        case DOWNLOADING:
            actionButton.setText(R.string.store_downloading_text);
            break;
        case READ:
            actionButton.setText(R.string.store_read_button);
            break;
        default:
            actionButton.setText(R.string.store_retry_button);
            break;
        }
    }

    /**
     * Fills the cover, title and description; cells get these from their adapter instead.
     */
    protected final void showDetails() {
        ImageLoader.getInstance().displayImage(product.thumbnailUrl, (ImageView) findViewById(R.id.product_thumbnail));
        ((TextView) findViewById(R.id.product_title)).setText(product.title);
        ((TextView) findViewById(R.id.product_description)).setText(product.description);
    }

    @Override
    public void onClick(View view) {
        switch (action) {
        case BUY:
            PurchaseProductEvent purchaseEvent = new PurchaseProductEvent();
            purchaseEvent.mProduct = product;
            EventBus.getDefault().post(purchaseEvent);
            break;
        case DOWNLOAD:
        case RETRY:
            download();
            break;
        case READ:
            LoadNewMIBEvent loadEvent = new LoadNewMIBEvent();
            loadEvent.mMIBPath = product.issueLocation;
            EventBus.getDefault().post(loadEvent);
            break;
        default:
            break;
        }
    }

    /**
     * Enqueues the package as <issueId>.mib in the app's external files folder and records the
     * download and MIB ids that WhiteLabelActivity.processPendingDownloads reads on completion.
     */
    private void download() {
        Context context = getContext();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(product.contentUrl));
        request.setTitle(product.title);
        request.setDestinationInExternalFilesDir(context, null, product.issueId + ".mib");
        long downloadId = downloadManager.enqueue(request);
        viewStates.edit().putLong(product.issueId + "_downloadID", downloadId)
                .putInt(product.issueId + "_MibId", product.mibId).apply();
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewStates.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        viewStates.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A finished or removed download, or a new view state, changes this product's action; a
        // null key means the preferences were cleared.
        if (product != null && (key == null || key.equals(String.valueOf(product.issueId))
                || key.equals(product.issueId + "_downloadID"))) {
            refresh();
        }
    }
}
