package com.alvavex.svenbenny.mibkit.popups;

import android.os.AsyncTask;

final class AlphaUpdateTask extends AsyncTask<Object, Object, Object> {

	private final PageItem owner;

	AlphaUpdateTask(PageItem owner) {
		this.owner = owner;
	}

	// Looks up the item's status off the main thread
	@Override
	protected final Object doInBackground(Object... params) {
		// Without a status store or an item, the result is false, so the overlay is hidden.
		return PageItem.statusStore != null && owner.item != null ? Boolean.valueOf(PageItem.statusStore.isSet(owner.position, owner.item.id)) : Boolean.valueOf(false);
	}

	// Fully show or hide the overlay according to the result
	@Override
	protected final void onPostExecute(Object result) {
		if (owner.overlay != null) {
			// Alpha is only ever 0 or 1, so the overlay is never partly shown.
			owner.overlay.setAlpha(((Boolean) result) ? 1.0f : 0.0f);
		}
	}
}
