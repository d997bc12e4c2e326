package com.alvavex.svenbenny.applib.fragments;

import com.appboy.ui.AppboyFeedbackFragment;

/**
 * The side menu's feedback screen: Appboy's feedback form, whose finished listener the activity
 * sets.
 */
public class FeedbackFragment extends AppboyFeedbackFragment {
}
