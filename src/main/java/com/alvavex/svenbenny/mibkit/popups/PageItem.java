/*
 * Builds one reader page as a Fragment. newInstance packs the vertical's list entry, its index and
 * the issue-wide values into the arguments bundle. onCreateView reads them back, parses that
 * vertical's XML scaled by pageScale, and wires a DeckViewPager, a TowerScrollView or both into a
 * frame sized to the scaled issue. The parsed content stays in the content field, which findBlock
 * and trigger search later, so they only find blocks after onCreateView has run and the file
 * parsed. One GestureDetector is handed to the tower and fed by the root view's touch listener,
 * and onSaveInstanceState keeps the tower's scroll offset for the next onCreateView.
 */
package com.alvavex.svenbenny.mibkit.popups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.IdRes;
import com.alvavex.svenbenny.mibkit.LayoutRes;
import com.alvavex.svenbenny.mibkit.adapters.DeckPagerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.HotZone;
import com.alvavex.svenbenny.mibkit.model.Issue;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.HitTester;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.ScaleUtils;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.xml.sax.SAXException;

import java.util.EnumSet;
import java.util.List;

/**
 * One page of the reader: a vertical of the issue. It parses verticals/&lt;id&gt;/vertical.xml and
 * shows the deck and/or the tower scaled to the display and centred on it; taps on the page go to
 * the hot zones, and its overlay shows the page's status from the status store.
 */
public class PageItem extends Fragment {
    static final String TAG = PageItem.class.getSimpleName();
    /**
     * The status of the open issue's pages; without one no overlay is shown.
     */
    public static PageStatusStore statusStore;
    public VerticalListElement item;
    public int position;
    public View overlay;
    /**
     * Read back from the arguments, where newInstance stores the issue's options.
     */
    public EnumSet<HotZone> hotZones;
    public View pageView;
    /**
     * Factor from issue units to pixels; every size the parser returns has already been multiplied
     * by it.
     */
    public float pageScale;
    /**
     * Null when the vertical fails to parse; findBlock and trigger check for that.
     */
    public IssueContent content;
    public DeckViewPager deck;
    public TowerScrollView tower;

    /**
     * position must be a valid index into issue.verticals, or get throws. IssueSize takes height
     * first, then width, both here and in onCreateView.
     */
    public static PageItem newInstance(Issue issue, int position) {
        PageItem page = new PageItem();
        Bundle args = new Bundle();
        args.putParcelable("item", issue.verticals.get(position));
        args.putInt("position", position);
        args.putString("path", issue.path);
        args.putParcelable("issue_size", new IssueSize(issue.issueHeight, issue.issueWidth));
        args.putBoolean("compact", issue.compact);
        args.putString("guid", issue.issueGuid);
        args.putString("version", issue.version);
        args.putSerializable("hot_zones", issue.options);
        page.setArguments(args);
        return page;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        item = args.getParcelable("item");
        position = args.getInt("position");
        hotZones = (EnumSet<HotZone>) args.getSerializable("hot_zones");
        String path = args.getString("path");
        boolean compact = args.getBoolean("compact");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int orientation = getResources().getConfiguration().orientation;
        IssueSize issueSize = args.getParcelable("issue_size");
        // The page size is the issue size times pageScale, truncated to ints; a 768 x 1024 issue
        // at scale 1.5 gives a 1152 x 1536 pixel page.
        pageScale = ScaleUtils.getScaleFactor(metrics, issueSize);
        IssueSize pageSize = new IssueSize((int) (issueSize.height * pageScale), (int) (issueSize.width * pageScale));
        // A parse failure is only logged and leaves content null, so the page still inflates with
        // both deck and tower hidden.
        try {
            // scale is true, so the parser multiplies every size by pageScale, and a src without a
            // scheme resolves against the issue folder path.
            content = VerticalParser.parseVertical(path + "/verticals/" + item.id + "/vertical.xml", orientation, true, pageScale, path);
        } catch (SAXException e) {
            Logger.error(TAG, "Unable to parse vertical " + item.id, e);
        }

        View root = inflater.inflate(LayoutRes.vertical_page, container, false);
        overlay = root.findViewById(IdRes.pageOverlay);
        pageView = root.findViewById(IdRes.verticalFrame);
        // The frame's layout params are changed in place before it is attached, so the frame takes
        // the scaled page size and the deck and tower sit inside it.
        ViewGroup.LayoutParams frameParams = pageView.getLayoutParams();
        frameParams.width = pageSize.width;
        frameParams.height = pageSize.height;
        deck = (DeckViewPager) pageView.findViewById(IdRes.deckViewPager);
        tower = (TowerScrollView) pageView.findViewById(IdRes.TowerView);
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new HotZoneGestureListener(this));
        // Built from the scaled page size and shared by the deck and the tower adapter.
        IssueBorder border = new IssueBorder(metrics, orientation, pageSize.height, pageSize.width);

        if (content != null && content.getDeck() != null) {
            deck.setAdapter(new DeckPagerAdapter(content.getDeck().slides, this, pageSize, pageScale));
            deck.setDisplayMetrics(metrics);
            deck.setIssueBorder(border);
            deck.setCompact(compact);
            // HOT_ZONE_SIZE is in issue units and is scaled like every other size.
            deck.setHotZoneMargin(HitTester.HOT_ZONE_SIZE * pageScale);
            deck.setVerticalPosition(position);
        } else {
            deck.setVisibility(View.GONE);
        }
        if (content != null && content.getTower() != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
            TowerScrollAdapter adapter = new TowerScrollAdapter(this, pageScale, options, content.getTower().blocks, border, args.getString("version"));
            // The saved scroll offset comes back as an int and is passed as a float; without saved
            // state the tower starts at 0.
            tower.configure(pageSize, compact, args.getString("guid"), savedInstanceState == null ? 0f : savedInstanceState.getInt("tower_scroll"));
            TowerContentView towerFrame = (TowerContentView) inflater.inflate(LayoutRes.tower, tower, false);
            towerFrame.setTowerModel(content.getTower());
            // The column is given at least the adapter's total height of its blocks, so the scroll
            // view has that full height to scroll.
            towerFrame.setMinimumHeight(adapter.getTotalHeight());
            tower.addView(towerFrame);
            tower.setAdapter(adapter);
            tower.setGestureDetector(gestureDetector);
        } else {
            tower.setVisibility(View.GONE);
        }
        // Taps that no deck or tower takes (the border, a page that did not parse)
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN claims the gesture, so the rest of its events
                // reach this listener and the detector can recognise a whole tap.
                return gestureDetector.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tower is still null if the state is saved before onCreateView has run.
        if (tower != null) {
            outState.putInt("tower_scroll", tower.getScrollY());
        }
    }

    /**
     * Shows or hides the overlay as the status store says, asked off the main thread.
     */
    public void refreshStatus() {
        new AlphaUpdateTask(this).execute();
    }

    /**
     * The block of this page with the given element id (deck slides first, then the tower), or
     * null.
     */
    public Block findBlock(String elementId) {
        // Deck slides are searched before the tower, so an id that appears in both resolves to the
        // deck's block.
        if (content != null && content.getDeck() != null) {
            for (Slide slide : content.getDeck().slides) {
                Block block = find(slide.blocks, elementId);
                if (block != null) {
                    return block;
                }
            }
        }
        return content != null && content.getTower() != null ? find(content.getTower().blocks, elementId) : null;
    }

    private static Block find(List<Block> blocks, String elementId) {
        for (Block block : blocks) {
            // Calling equals on the argument means blocks without an id never match, while a null
            // elementId argument throws.
            if (elementId.equals(block.elementId)) {
                return block;
            }
        }
        return null;
    }

    /**
     * Shows an inline popup block of this page, or hides it for the action "hide".
     */
    public void showInlinePopup(Block block, String action) {
        // The view id is derived from the element id by ScaleUtils; getView() must be non-null and
        // block.popup must be set, so this only works while the page's view exists and for popup
        // blocks.
        InlinePopupView popupView = (InlinePopupView) getView().findViewById(ScaleUtils.toViewId(block.elementId));
        // Any action other than "hide" (case ignored), including null, shows the popup. The state
        // is stored on the block even when no view with that id is found.
        block.popup.visible = !"hide".equalsIgnoreCase(action);
        if (popupView != null) {
            popupView.setVisibility(block.popup.visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs the deck's transition to the slide holding the block with the given element id, with
     * that block's easing and transition type; nothing happens when the deck has no such block.
     */
    public void trigger(String elementId) {
        if (content == null || content.getDeck() == null) {
            return;
        }
        List<Slide> slides = content.getDeck().slides;
        for (int i = 0; i < slides.size(); i++) {
            Block block = find(slides.get(i).blocks, elementId);
            if (block != null) {
                // i is the slide's index in the deck. block.extra is null when the block had
                // neither easing nor transition.
                deck.startTransition(i, block.extra);
                return;
            }
        }
    }
}
