/*
 * Supplies the wizard pager with one fragment per page, and each page builds its own. setPages
 * swaps the whole list and tells the pager to refresh its count and items.
 */
package com.alvavex.svenbenny.magpluswizard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvavex.svenbenny.magpluswizard.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the wizard's pager one fragment per page.
 */
public class WizardPagerAdapter extends FragmentStatePagerAdapter {
    private List<Page> pages = new ArrayList<Page>();

    public WizardPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setPages(List<Page> pages) {
        // The list is held, not copied, so later changes to it reach the pager only after another
        // notifyDataSetChanged.
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).createFragment();
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
