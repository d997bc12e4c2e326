package com.alvavex.svenbenny.whitelabelapplication.library;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;

// A fragment for displaying a list of issues.
@SuppressLint("ValidFragment")
public class LibraryListFragment extends IssueListFragment {
    /**
     * The title becomes the key returned by getKey.
     */
    public LibraryListFragment(String title) {
        // Chains to the no-argument constructor so both constructors subscribe.
        this();
        this.key = title;
    }

    public LibraryListFragment() {
        // Subscribe to events
        EventBus.getDefault().register(this);
    }

    // Called when the fragment is created
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get adapter from IssueManager
        this.adapter = IssueManager.getInstance().subscriptionsAdapter;

        // Update number of columns
        int columnCount = this.getResources().getInteger(R.integer.library_grid_items);
        // The column count comes from a resource, so it can differ by device configuration.
        this.adapter.setColumnCount(columnCount);
    }

    // Called when the view is created
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the view
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Get the list view
        this.listView = (ListView) view.findViewById(R.id.store_library_issues);
        // Assigns the field, which refreshList and onDestroyView() read later.
        this.listView.setAdapter(adapter);

        // Create scroll listener for loading images
        PauseOnScrollListener loadingScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);

        // Use scroll listener on list view
        this.listView.setOnScrollListener(loadingScrollListener);

        // Return view
        return view;
    }

    // Detaches the adapter from the list view
    @Override
    public final void onDestroyView() {
        // Needs listView to be assigned by this point, or this line throws.
        this.listView.setAdapter(null);
        super.onDestroyView();
    }

    // Unsubscribe from events
    @Override
    public final void onDestroy() {
        // Undoes the subscription made in the constructor.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Listen for search events, update view to match search
    public void onEventMainThread(SearchEvent event) {
        // getView() is null before the view is created and after it is destroyed; then there is no
        // text to update.
        if (getView() == null) {
            return;
        }
        TextView emptyViewText = (TextView)getView().findViewById(R.id.empty_view_text);

        // The empty-list text depends on whether a search is open.
        if (event.searchIsOpen) {
            emptyViewText.setText(R.string.issues_search_empty);
        }
        else {
            emptyViewText.setText(R.string.issues_search_default);
        }
    }
}
