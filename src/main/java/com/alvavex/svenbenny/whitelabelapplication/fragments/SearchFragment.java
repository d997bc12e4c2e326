package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of screens with a search action: the query filters every product grid as it changes, and
 * opening or closing the search posts a SearchEvent.
 */
public abstract class SearchFragment extends Fragment implements SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener {
    /**
     * The search action; null until the options menu is created.
     */
    public MenuItem searchItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.search);
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(this);
        searchItem.setOnActionExpandListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query shows every product again.
        IssueManager.getInstance().applyFilter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The grids already follow the typed text.
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        EventBus.getDefault().post(new SearchEvent(true));
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        EventBus.getDefault().post(new SearchEvent(false));
        return true;
    }
}
