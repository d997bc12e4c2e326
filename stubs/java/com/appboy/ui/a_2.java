// Stand-in for Appboy's feedback-finished listener (AppboyFeedbackFragment.FeedbackFinishedListener).
package com.appboy.ui;

/**
 * Told when the feedback form closes (a() is onFeedbackFinished).
 */
public interface a_2 {
    void a();
}
