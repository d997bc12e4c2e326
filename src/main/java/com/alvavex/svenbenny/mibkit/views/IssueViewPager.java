package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The reader's horizontal pager: one page per vertical of the open issue.
 */
public class IssueViewPager extends ViewPager {

    public IssueViewPager(Context context) {
        super(context);
    }

    public IssueViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
