/*
 * Backs the subscriptions list with ProductInfo rows. getView reuses or inflates a row, hides the
 * title and description when they are empty, and sets up the purchase button with the product's
 * price and a PurchaseClickListener holding this adapter and the product. addAll first removes,
 * for each incoming item, one existing row with the same issueId, and then appends the whole
 * collection.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.Collection;
import java.util.List;

/**
 * List adapter for the subscriptions list
 * 
 */
final class SubscriptionAdapter extends ArrayAdapter<ProductInfo> {

	final SubscriptionsFragment fragment;

	public SubscriptionAdapter(final SubscriptionsFragment subscriptionsFragment,
			final Context context, final int resource, final List objects) {
		// The resource argument is ignored and 0 is passed, because getView inflates its own row
		// layout.
		super(context, 0, objects);
		fragment = subscriptionsFragment;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		ProductInfo product = this.getItem(position);

		View rowView = convertView;
		// A recycled convertView is reused, so every field set below must be set on each call to
		// clear what the previous row left.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			rowView = inflater.inflate(R.layout.subscriptions_list_item,
					parent, false);
		}
		if (rowView == null) {
			Logger.warn(SubscriptionsFragment.TAG, "Unable to inflate subscriptions_list_item");
			return null;
		}

		String title = product.title;
		TextView view = (TextView) rowView.findViewById(R.id.product_title);
		// TextUtils.isEmpty is true for both null and "", and either one hides the view.
		if (TextUtils.isEmpty(title)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(title);
			view.setVisibility(View.VISIBLE);
		}

		String description = product.description;
		view = (TextView) rowView.findViewById(R.id.product_description);
		if (TextUtils.isEmpty(description)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(description);
			view.setVisibility(View.VISIBLE);
		}

		Button button = (Button) rowView.findViewById(R.id.purchase_button);
		// A new listener is made on each bind, so a recycled row's button points at the product
		// for its current position.
		button.setOnClickListener(new PurchaseClickListener(this, product));
		button.setText(product.price);

		return rowView;
	}

	@Override
	public final void addAll(final Collection<? extends ProductInfo> collection) {
		int i;
		ProductInfo existing;
		int itemCount;

		for (ProductInfo item : collection) {
			// The count is read again for each item because remove shrinks the list.
			itemCount = super.getCount();
			for (i = 0; i < itemCount; i++) {
				existing = super.getItem(i);
				// For example, current rows [A(1), B(2)] plus incoming [B'(2), C(3)] end up as [A,
				// B', C].
				if (existing.issueId == item.issueId) {
					super.remove(existing);
					// Only the first matching row is removed for each incoming item.
					break;
				}
			}

		}
		super.addAll(collection);
	}
}
