/*
 * Base class for the library lists. It inflates the shared issue list layout and attaches its
 * empty view, while each subclass sets the adapter and the listView field. Both refreshList and
 * onDestroyView work on that field, so a subclass must assign it in its own onCreateView.
 */
package com.alvavex.svenbenny.whitelabelapplication.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.adapters.Keyed;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;

// Base fragment for displaying a list of issues
public abstract class IssueListFragment extends Fragment implements Keyed {
    // Members
    protected String key;
    protected ListView listView;
    protected ProductGridAdapter adapter;

    public IssueListFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issue_list_view, container, false);

        // Get view that will be shown if there are no items
        View emptyView = view.findViewById(R.id.empty_view);

        // Get the list view and set empty view
        ListView listView = (ListView) view.findViewById(R.id.store_library_issues);
        // The local variable shadows the field, so this method leaves the field unset. The list
        // shows the empty view whenever its adapter has no items.
        listView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public String getKey() {
        return key;
    }

    public final void refreshList() {
        // Before the field is set this does nothing. invalidateViews redraws the visible rows and
        // leaves the adapter unchanged.
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    @Override
    public void onDestroyView() {
        // This line expects listView to be non-null, so it must have been assigned before the view
        // is torn down.
        this.listView.setAdapter(null);
        super.onDestroyView();
    }
}
