package com.alvavex.svenbenny.whitelabelapplication.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.serviceplus.pojos.Issue;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;

// A fragment for displaying issues that are not yet read
@SuppressLint("ValidFragment")
public class UnreadIssuesFragment extends IssueListFragment {
    /**
     * Set in onCreate. The listener reads through this field, which points at the same
     * "UnreadIssues" file.
     */
    private SharedPreferences prefs;

    // When an preference has been edited, update the list of unread issues
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Runs for any key in the file. An empty value, or an adapter with no rows, skips the
        // update.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Get the list of unread IDs
            String unread = prefs.getString(key, "");

            // Get adapter
            ProductGridAdapter subscriptionsAdapter = IssueManager.getInstance().subscriptionsAdapter;

            // If there are now unread IDs and the library list contains issues
            if (!unread.equals("") && subscriptionsAdapter.getCount() > 0) {
                // Loop through issues and set unread if necessary
                for (Issue issue : IssueManager.getInstance().getIssues()) {
                    // "#" marks every issue unread. Otherwise the match is a substring test on the
                    // stored string, so an ID that is part of a longer stored ID also matches.
                    // Issues are only ever set unread here, never cleared.
                    if (unread.equals("#") || unread.contains(issue.getProductId())) {
                        issue.setUnread(true);
                    }
                }

                // Reset adapter to show unread issues
                subscriptionsAdapter.notifyDataSetInvalidated();
            }

            // Update the view
            checkActivity();
        }
    };

    // Called when the fragment is created
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get preferences
        String preferencesName = "UnreadIssues";
        this.prefs = this.getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // SharedPreferences holds listeners weakly; keeping the listener in a field keeps it
        // registered. It is removed in onDestroy().
        this.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    // Called when the fragment view is about to be created
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the view
        View view = inflater.inflate(R.layout.issue_list_view, container, false);

        // Get the list view
        this.listView = (ListView) view.findViewById(R.id.store_library_issues);
        // Inflates directly instead of calling super, so no empty view is attached. The adapter
        // field stays unset, and the subscriptions adapter from IssueManager is used.
        this.listView.setAdapter(IssueManager.getInstance().subscriptionsAdapter);

        // Create scroll listener for loading images
        PauseOnScrollListener loadingScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);

        // Use scroll listener on list view
        listView.setOnScrollListener(loadingScrollListener);

        // Return view
        return view;
    }

    // Detaches the adapter from the list view
    @Override
    public final void onDestroyView() {
        this.listView.setAdapter(null);
        super.onDestroyView();
    }

    // Stops listening for preference changes
    @Override
    public final void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    // Checks whether the fragment is attached to an activity
    public final void checkActivity() {
        if (this.getActivity() == null) {

        }
    }
}
