/*
 * When the library adapter's data changes, hides the fragment's connection-pending frame, and
 * keeps calling updateBanners until updateBanners sets bannersReady, which needs a loaded library.
 */
package com.alvavex.svenbenny.whitelabelapplication.library;

import android.database.DataSetObserver;
import android.view.View;

final class LibraryDataObserver extends DataSetObserver {

	final LibraryFragment fragment;

	LibraryDataObserver(final LibraryFragment libraryFragment) {
		super();
		fragment = libraryFragment;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		if (fragment.connectionPendingFrame != null) {
			fragment.connectionPendingFrame.setVisibility(View.GONE);
		}

		// Set up the banners if that has not happened yet
		if (!fragment.bannersReady) {
			fragment.updateBanners();
		}
	}
}
