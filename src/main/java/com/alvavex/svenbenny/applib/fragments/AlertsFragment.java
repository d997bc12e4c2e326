package com.alvavex.svenbenny.applib.fragments;

import com.appboy.ui.AppboyFeedFragment;

/**
 * The side menu's alerts screen: Appboy's news feed of the messages sent to the app's readers.
 */
public class AlertsFragment extends AppboyFeedFragment {
}
