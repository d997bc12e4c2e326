package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.i;
import android.support.v4.app.l;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.library.LibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.library.LibraryGridFragment;
import com.alvavex.svenbenny.whitelabelapplication.library.LibraryListFragment;

import java.util.ArrayList;
import java.util.List;

public final class MainPagerAdapter extends l {

    /**
     * Fixed tab order: all issues, my issues, downloaded issues. Each entry must also be a
     * Fragment for the cast in a(int).
     */
    private final List<Keyed> tabs = new ArrayList<Keyed>();

    public MainPagerAdapter(Context context, i fm) {
        super(fm);

        // Fragments are created once here, and the same instances are returned for every request.
        tabs.add(new LibraryFragment(context.getResources().getString(R.string.all_issues_title)));
        tabs.add(new LibraryListFragment(context.getResources().getString(R.string.my_issues_title)));
        tabs.add(new LibraryGridFragment(context.getResources().getString(R.string.downloaded_issues_title)));
    }

    @Override
    public int b() {
        return tabs.size();
    }

    @Override
    public CharSequence b(int position) {
        // The tab title is the fragment's key, the string passed at construction.
        return tabs.get(position).getKey();
    }

    @Override
    public Fragment a(int position) {
        return (Fragment) tabs.get(position);
    }
}
