package com.alvavex.svenbenny.whitelabelapplication.library;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.FeaturedListener;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SearchFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerListener;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedContentView;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Library fragment. Shows the list of issues together with banners and
 * featured content.
 * 
 */

@SuppressLint("ValidFragment")
public class LibraryFragment extends IssueListFragment implements BannerListener
{
	private static final String TAG = LibraryFragment.class.getSimpleName();

	View connectionPendingFrame;
	BannerViewPager bannerPager;
	int bannerIntervalMs;
	FeaturedContentView featuredView;
	long featuredContentId;
	ProductInfo featuredProduct;
	private View archiveButton;
	private View bannerFrame;
	private View archiveButtonsLayout;
	private View headerView;
    private TextView expireDateView;

	private CirclePageIndicator bannerIndicator;

	/**
	 * bannerRotator is only ever posted to handler, and onDestroy() removes it there.
	 */
	final Runnable bannerRotator = new BannerRotator(this);

	private final View.OnClickListener archiveClickListener = new ArchiveClickListener(this);

	private final FeaturedListener productListener = new ProductListener(this);
	private final DataSetObserver dataObserver = new LibraryDataObserver(this);
	final Handler handler = new Handler();
	Library library = null;
	boolean bannersReady = false;

	/**
	 * Refresh the featured content view from the current library.
	 */
	void updateFeaturedContent() {
		// The library is fetched lazily. If none is loaded yet, nothing changes.
		if (library == null) {
			library = ServicePlusManager.instance.library;
			if (library == null) {
				return;
			}
		}
		featuredProduct = IssueManager.getInstance().product;
		featuredContentId = library.getFeaturedContentId();
		if (featuredProduct != null && featuredView != null) {
			// When the featured id is an active subscription product, the view is hidden only for
			// productType 1. Otherwise it is shown with the product.
			if (library.getActiveSubscriptionProducts().contains(featuredContentId)) {
				if (featuredProduct.productType == 1) {
					featuredView.setVisibility(View.GONE);
				}
			} else {
				featuredView.setVisibility(View.VISIBLE);
				featuredView.setProduct(featuredProduct);
			}
		}
	}

	/**
	 * Every instance passes through here, including those built with a key.
	 */
	public LibraryFragment() {
		EventBus.getDefault().register(this);
	}

	public LibraryFragment(final String key) {
		this();
		this.key = key;
	}

	@Override
	public final void pauseBannerRotation() {
		handler.removeCallbacks(bannerRotator);
	}

	@Override
	public final void resumeBannerRotation() {
		// Resuming waits five intervals, so 500 ms gives 2500 ms before the next rotation.
		handler.postDelayed(bannerRotator, bannerIntervalMs * 5);  // Rotate banner after 5 cycles
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bannerIntervalMs = getResources().getInteger(R.integer.banner_change_interval);
		// The configured interval is raised to at least 500 ms. A positive display time from the
		// library later replaces it without this floor.
		if (bannerIntervalMs < 500) {
			bannerIntervalMs = 500;
		}

        // The adapter is shared through IssueManager. The observer registered here is unregistered
        // in onDestroy().
        adapter = IssueManager.getInstance().libraryAdapter;
		adapter.registerDataSetObserver(dataObserver);

        // Get number of books per row
        int gridItems = getResources().getInteger(R.integer.library_grid_items);
        adapter.setColumnCount(gridItems);

		// Register for updates from product info actions.
		IssueManager manager = IssueManager.getInstance();
		// The contains check keeps a single entry for this fragment even if this runs again. onDestroy()
		// removes it.
		if (!manager.observers.contains(productListener)) {
			manager.observers.add(productListener);
		}

	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		headerView = inflater.inflate(R.layout.issues_list_header, null);

		listView = (ListView) root.findViewById(R.id.store_library_issues);
		// The header is added before setAdapter, because older ListView versions throw if a header
		// is added after the adapter is set.
		listView.addHeaderView(headerView);


		connectionPendingFrame = headerView.findViewById(R.id.issue_connection_pending_frame);

		// Now get the banner-related pieces
		bannerFrame = headerView.findViewById(R.id.bannerFrame);

		listView.setAdapter(adapter);

		// Use the library if it is already loaded
		library = ServicePlusManager.instance.library;
		// When the library is already loaded, the pending frame is hidden at once instead of
		// waiting for the observer.
		if (library != null) {
			if (connectionPendingFrame != null) {
				connectionPendingFrame.setVisibility(View.GONE);
			}

			featuredContentId = library.getFeaturedContentId();
			featuredProduct = adapter.findProductById(Long.valueOf(featuredContentId));
		}

		// Set up the featured view
		featuredView = (FeaturedContentView) root.findViewById(R.id.featured_content_view);
		if (featuredView != null && featuredProduct != null) {
			featuredView.setProduct(featuredProduct);
			// Shown when the library has featured content that is not a subscription, or when
			// there are no active subscriptions at all.
			if (library.hasFeaturedContent() &&
					(!library.getFeaturedContentType().equals("subscription") ||
					library.getActiveSubscriptionProducts().isEmpty())) {
				featuredView.setVisibility(View.VISIBLE);
			} else {
				featuredView.setVisibility(View.GONE);
			}
		}

		// Set up the 'archive' button
		archiveButtonsLayout = headerView.findViewById(R.id.archiveButtonsLayout);
		archiveButton = headerView.findViewById(R.id.featured_content_archive_button);
		archiveButton.setOnClickListener(new FeaturedArchiveClickListener(this));

		// Check immediately if there are any issues to archive
		File[] files = new File(ServicePlusManager.instance.contentDataFolder).listFiles(new ArchiveFileFilter(this));

		// listFiles returns null when the folder is missing or unreadable. The button then keeps
		// its layout visibility until a successful DecompressEvent shows it.
		if (files != null && files.length > 0) {
			archiveButton.setVisibility(View.VISIBLE);
		}

		// Finally set the scroll listener
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final PauseOnScrollListener loadingScrollListener = new PauseOnScrollListener(imageLoader, false, true);
		listView.setOnScrollListener(loadingScrollListener);

		// Update the banners
		updateBanners();

		// Hide the chrome while the search view is expanded.
		SearchFragment searchFragment = (SearchFragment) getParentFragment();
		// The parent must be a SearchFragment or absent, or the cast above throws. If search is
		// already expanded when the view is built, the chrome starts hidden.
		if (searchFragment != null) {
			MenuItem item = searchFragment.searchItem;
			boolean searchIsOpen = item != null && item.isActionViewExpanded();
			if (searchIsOpen) {
				setChromeVisibility(View.GONE);
			}
		}

		// Finally return so this can be displayed.
		expireDateView = (TextView) headerView.findViewById(R.id.featured_content_expire_date);
		return root;
	}

	@Override
	public final void onDestroy() {
		IssueManager manager = IssueManager.getInstance();
		manager.observers.remove(productListener);
		adapter.unregisterDataSetObserver(dataObserver);

		handler.removeCallbacks(bannerRotator);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public final String getKey() {
		return key;
	}

	/**
	 * Update banners with current configured settings
	 */
	final void updateBanners() 
	{
		if (headerView != null) {
			bannerPager = (BannerViewPager) headerView.findViewById(R.id.bannerView);
			bannerIndicator = (CirclePageIndicator) headerView.findViewById(R.id.bannerPagerIndicator);

			if (bannerPager != null) {
				bannerPager.setListener(this);

				if (library != null) {
					// Library needs to be non-null before any banners will be set  
					bannersReady = true;

					boolean hasBanners = false; 

					// Load the rotation interval
					int interval = library.getBannerDisplayTime();
					if (interval > 0) {
						bannerIntervalMs = interval;
					}

					List<Banner> banners = library.getBanners();
					hasBanners = (banners != null && !banners.isEmpty());

					// Show the header when there is something to display
					if (hasBanners || library.hasFeaturedContent()) {
						// The header is only ever made visible here, never hidden.
						headerView.setVisibility(View.VISIBLE);
					}

					if (hasBanners) {
						BannerAdapter bannerAdapter = new BannerAdapter(this, getChildFragmentManager(), banners);
						bannerPager.setAdapter(bannerAdapter);
						//Start the timer, but remove first any previous start
						handler.removeCallbacks(bannerRotator);
						// Only one rotation stays pending, however often updateBanners runs.
						handler.postDelayed(bannerRotator, bannerIntervalMs);

						bannerPager.setVisibility(View.VISIBLE);
						// The page indicator is shown only for two or more banners, and only then
						// is it bound to the pager.
						if (banners.size() > 1) {
							bannerIndicator.setVisibility(View.VISIBLE);
						}

						if (bannerIndicator != null && bannerIndicator.getVisibility() == View.VISIBLE) {
							bannerIndicator.setViewPager(bannerPager);
						}
					} else {

						// Hide the banners
						bannerPager.setVisibility(View.GONE);
						bannerIndicator.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/*
	 * Show or hide optional chrome
	 */
	private void setChromeVisibility(final int visibility) {
		// The visibility argument takes a View visibility constant such as View.GONE or View.VISIBLE.
		if (bannerFrame != null) {
			bannerFrame.setVisibility(visibility);
		}
		if (featuredView != null) {
			featuredView.setVisibility(visibility);
		}
		if (archiveButtonsLayout != null) {
			archiveButtonsLayout.setVisibility(visibility);
		}
	}

	public void onEventMainThread(final DecompressEvent event) {
		// Only a finished, successful decompression reveals the archive button.
		if (event.isDone && event.result) {
			if (archiveButton != null && archiveButton.getVisibility() != View.VISIBLE) {
				archiveButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Without a view (not yet created, or destroyed on the back stack) there is no empty-list text
	 * to update. The empty-list text switches between the search message and the default message.
	 */
	public void onEventMainThread(final SearchEvent event) {
		setChromeVisibility(event.searchIsOpen ? View.GONE : View.VISIBLE);
		if (getView() == null) {
			return;
		}
		TextView emptyText = (TextView) getView().findViewById(R.id.empty_view_text);

		if (event.searchIsOpen) {
			emptyText.setText(R.string.issues_search_empty);
		} else {
			emptyText.setText(R.string.issues_search_default);
		}
	}
}
