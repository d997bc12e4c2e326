// Stand-in for Appboy's news feed fragment (com.appboy.ui.AppboyFeedFragment): Appboy's servers are not reached, so no card arrives.
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;

/**
 * A list of the news feed's cards; without Appboy's servers it is empty and shows its empty text.
 */
public class AppboyFeedFragment extends ListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText("No news yet");
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1));
    }
}
