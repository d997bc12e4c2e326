package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.MainPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPreviewPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;

import de.greenrobot.event.EventBus;

import java.util.Collections;

/**
 * The store library: tabs of all issues, my issues and downloaded issues under a tab strip, with
 * the search action, and the product preview that an IssuePreviewEvent opens over them.
 */
public class StoreLibraryFragment extends SearchFragment {
    private MainPagerAdapter pagerAdapter;
    private View previewFrame;
    private ViewPager previewPager;
    private ProductPreviewPagerAdapter previewAdapter;
    /**
     * A preview whose product is not in the grids yet; shown once the grids change.
     */
    private IssuePreviewEvent pendingPreview;

    private final DataSetObserver gridObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (pendingPreview != null) {
                showPreview();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once, so the tab fragments stay those of the child fragment manager.
        pagerAdapter = new MainPagerAdapter(getActivity(), getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_library, container, false);
        ViewPager pager = (ViewPager) root.findViewById(R.id.store_library_pager);
        // Every tab keeps its view, so each one can take the search events.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        pager.setAdapter(pagerAdapter);

        previewFrame = root.findViewById(R.id.store_preview_frame);
        previewPager = (ViewPager) root.findViewById(R.id.store_preview_pager);
        previewAdapter = new ProductPreviewPagerAdapter(getActivity());
        previewPager.setAdapter(previewAdapter);
        root.findViewById(R.id.store_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewFrame.setVisibility(View.GONE);
            }
        });
        IssueManager.getInstance().issuesAdapter.registerDataSetObserver(gridObserver);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A preview asked for before this screen existed is waiting as a sticky event.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        IssueManager.getInstance().issuesAdapter.unregisterDataSetObserver(gridObserver);
        super.onDestroyView();
    }

    public void onEventMainThread(IssuePreviewEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        pendingPreview = event;
        showPreview();
    }

    /**
     * Shows the pending preview at the product with its id and type, paging through that product
     * alone or through all products.
     */
    final void showPreview() {
        ProductGridAdapter grid = IssueManager.getInstance().issuesAdapter;
        ProductInfo wanted = pendingPreview.mProduct;
        ProductInfo found = null;
        synchronized (grid.lock) {
            for (ProductInfo product : grid.allProducts) {
                if (product.issueId == wanted.issueId && product.productType == wanted.productType) {
                    found = product;
                }
            }
            if (found == null) {
                return;
            }
            previewAdapter.setProducts(pendingPreview.mOnlyThisProduct ? Collections.singleton(found) : grid.allProducts);
        }
        pendingPreview = null;
        for (int i = 0; i < previewAdapter.getCount(); i++) {
            if (previewAdapter.getProduct(i) == found) {
                previewPager.setCurrentItem(i, false);
            }
        }
        previewFrame.setVisibility(View.VISIBLE);
    }
}
