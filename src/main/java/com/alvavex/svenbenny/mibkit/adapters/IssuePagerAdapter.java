package com.alvavex.svenbenny.mibkit.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.model.Issue;
import com.alvavex.svenbenny.mibkit.model.PageInfo;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.popups.PageItem;

/**
 * The pages of an issue, one PageItem per vertical of its issue.xml, in order.
 */
public class IssuePagerAdapter extends FragmentStatePagerAdapter {
    private final Issue issue;
    /**
     * The page shown now.
     */
    public PageItem currentPage;

    public IssuePagerAdapter(FragmentManager fragmentManager, Issue issue) {
        super(fragmentManager);
        this.issue = issue;
    }

    @Override
    public PageItem getItem(int position) {
        return PageItem.newInstance(issue, position);
    }

    @Override
    public int getCount() {
        return issue.verticals.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPage = (PageItem) object;
    }

    /**
     * The vertical, title and number of the page at position.
     */
    public PageInfo getPageInfo(int position) {
        PageInfo info = new PageInfo();
        info.vertical = issue.verticals.get(position);
        info.title = info.vertical.name;
        info.verticalNumber = position;
        return info;
    }

    /**
     * The position of the vertical with the given id, or -1.
     */
    public int findVertical(String verticalId) {
        for (int i = 0; i < issue.verticals.size(); i++) {
            VerticalListElement vertical = issue.verticals.get(i);
            if (vertical.id.equals(verticalId)) {
                return i;
            }
        }
        return -1;
    }
}
