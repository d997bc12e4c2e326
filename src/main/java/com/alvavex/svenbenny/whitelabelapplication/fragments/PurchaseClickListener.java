/*
 * Posts a PurchaseProductEvent carrying the row's product to the default event bus; whichever
 * subscriber handles purchases starts the buy.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

import de.greenrobot.event.EventBus;

/**
 * Asks the store to buy the product of a subscriptions row.
 */
final class PurchaseClickListener implements View.OnClickListener {
	final SubscriptionAdapter adapter;
	final ProductInfo product;

	PurchaseClickListener(final SubscriptionAdapter subscriptionAdapter, final ProductInfo product) {
		adapter = subscriptionAdapter;
		this.product = product;
	}

	@Override
	public final void onClick(final View view) {
		PurchaseProductEvent event = new PurchaseProductEvent();
		event.mProduct = product;
		// A new event is built on every click, so each tap posts its own purchase request.
		EventBus.getDefault().post(event);
	}
}
