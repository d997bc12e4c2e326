package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

/**
 * Receives the subscription records asked for with ServicePlusManager.getSubscriptions, or onFailure when they could
 * not be loaded; called on the background thread that loaded them.
 */
public interface SubscriptionCallback {

    void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions);

    void onFailure();
}
