package com.alvavex.svenbenny.applib.issue;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.favorites.BookmarkStore;
import com.alvavex.svenbenny.applib.favorites.FavoritesDialog;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.HotZone;
import com.alvavex.svenbenny.mibkit.model.PopupType;
import com.alvavex.svenbenny.mibkit.popups.BlockPopupFragment;
import com.alvavex.svenbenny.mibkit.popups.PageItem;
import com.alvavex.svenbenny.mibkit.popups.PageStatusStore;
import com.alvavex.svenbenny.mibkit.popups.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.utils.ScaleUtils;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;

import de.greenrobot.event.EventBus;

/**
 * The reader: the open issue's verticals in a horizontal pager, full screen. It turns the pages' events into
 * moves (hot zones left and right, jumps), opens the table of contents (top hot zone, menu),
 * popups, videos and deck transitions on the current page, and the favorites dialog from its menu.
 */
public class ReaderFragment extends IssueInfo {
    private IssueViewPager pager;
    private IssuePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (issue != null) {
            PageItem.statusStore = new PageStatusStore(BookmarkStore.getInstance(getActivity().getApplicationContext()), issue.path);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reader, container, false);
        pager = (IssueViewPager) view.findViewById(R.id.pager);
        if (issue != null) {
            adapter = new IssuePagerAdapter(getChildFragmentManager(), issue);
            pager.setAdapter(adapter);
        }
        // The pages fill the screen; a long press brings the action bar back
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reader_menu, menu);
        menu.findItem(R.id.menu_toc).setVisible(issue != null && issue.toc != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorites) {
            FavoritesDialog.newInstance().show(getFragmentManager(), "favorites");
            return true;
        }
        if (item.getItemId() == R.id.menu_toc) {
            showToc();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the issue's table of contents, if it has one.
     */
    public void showToc() {
        if (issue != null && issue.toc != null) {
            TocDialogFragment.newInstance(issue).show(getFragmentManager(), "toc");
        }
    }

    public void onEventMainThread(HotZoneEvent event) {
        if (adapter == null) {
            return;
        }
        if (event.mZone == HotZone.LEFT) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else if (event.mZone == HotZone.RIGHT) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (event.mZone == HotZone.TOP) {
            showToc();
        }
    }

    /**
     * Moves to the vertical the path names (its last segment is the vertical's id), or else to
     * the position given.
     */
    public void onEventMainThread(JumpEvent event) {
        if (adapter == null) {
            return;
        }
        int target = event.mPath != null ? adapter.findVertical(Uri.parse(event.mPath).getLastPathSegment()) : event.mVerticalPosition;
        if (target >= 0 && target < adapter.getCount()) {
            pager.setCurrentItem(target);
        }
    }

    /**
     * Shows the current page's popup block with the element id: a modal one in a
     * BlockPopupFragment, an inline one in place.
     */
    public void onEventMainThread(PopupEvent event) {
        PageItem page = adapter == null ? null : adapter.currentPage;
        Block block = page == null ? null : page.findBlock(event.mPopup);
        if (block == null || block.popup == null) {
            return;
        }
        if (block.popup.type == PopupType.MODAL) {
            BlockPopupFragment.newInstance(block, false).show(getFragmentManager(), "popup");
        } else {
            page.showInlinePopup(block, event.mAction);
        }
    }

    /**
     * Plays, pauses or toggles the current page's inline video of the block with the media id.
     */
    public void onEventMainThread(MediaEvent event) {
        View video = adapter == null || adapter.currentPage == null ? null : adapter.currentPage.getView().findViewById(ScaleUtils.toViewId(event.mMediaId));
        if (video instanceof AlvaVexVideoView) {
            ((AlvaVexVideoView) video).act(event.mAction);
        }
    }

    public void onEventMainThread(TriggerEvent event) {
        if (adapter != null && adapter.currentPage != null) {
            adapter.currentPage.trigger(event.mTriggerId);
        }
    }

    /**
     * A long press shows the action bar (and its menu), or hides it again.
     */
    public void onEventMainThread(LongPressEvent event) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            return;
        }
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    /**
     * A bookmark change shows on the current page's overlay.
     */
    public void onEventMainThread(FavoriteEvent event) {
        if (adapter != null && adapter.currentPage != null) {
            adapter.currentPage.refreshStatus();
        }
    }
}
