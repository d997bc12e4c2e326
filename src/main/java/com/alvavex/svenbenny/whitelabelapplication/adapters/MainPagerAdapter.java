/*
 * Supplies the three library tabs of a fragment pager. The constructor builds each fragment once
 * with a localized title. getPageTitle reads that title back through Keyed.getKey, and getItem
 * returns the same instance cast to Fragment.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.library.LibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.library.LibraryGridFragment;
import com.alvavex.svenbenny.whitelabelapplication.library.LibraryListFragment;

import java.util.ArrayList;
import java.util.List;

public final class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed tab order: all issues, my issues, downloaded issues. Each entry must also be a
     * Fragment for the cast in getItem(int).
     */
    private final List<Keyed> tabs = new ArrayList<Keyed>();

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        // Titles are resolved from string resources here, so tab labels follow the context's
        // locale at construction time.
        tabs.add(new LibraryFragment(context.getResources().getString(R.string.all_issues_title)));
        tabs.add(new LibraryListFragment(context.getResources().getString(R.string.my_issues_title)));
        tabs.add(new LibraryGridFragment(context.getResources().getString(R.string.downloaded_issues_title)));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getKey();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is attached yet,
        // and then gets the prebuilt instance.
        return (Fragment) tabs.get(position);
    }
}
