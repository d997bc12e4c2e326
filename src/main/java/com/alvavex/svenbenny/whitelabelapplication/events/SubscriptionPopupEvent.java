package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Asks the main screen to show the subscriptions popup.
 */
public class SubscriptionPopupEvent {
}
