/*
 * Shows an issue's table of contents, a vertical stored under the issue path, in a dialog without
 * a title. newInstance copies the toc element, the issue and toc sizes, guid, path, version and
 * compact flag into the arguments. onCreateView parses the vertical's XML. When the stored toc
 * size is negative it first measures the size from the parsed tower and deck, capped to 90% of the
 * screen. It then scales that size and fills a deck pager and a tower scroll view inside the
 * inflated frame. While started, the dialog listens on the EventBus and closes on any JumpEvent.
 */
package com.alvavex.svenbenny.mibkit.popups;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.IdRes;
import com.alvavex.svenbenny.mibkit.LayoutRes;
import com.alvavex.svenbenny.mibkit.StyleRes;
import com.alvavex.svenbenny.mibkit.adapters.DeckPagerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.Issue;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.TowerModel;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.ScaleUtils;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.VerticalView;

import org.xml.sax.SAXException;

import java.util.Iterator;

import de.greenrobot.event.EventBus;

/**
 * This class is used to display toc.
 */

public class TocDialogFragment extends DialogFragment {
	private static final String TAG = TocDialogFragment.class.getSimpleName();

	public static TocDialogFragment newInstance(Issue issue) {
		TocDialogFragment toc = new TocDialogFragment();

		// Theme 0 keeps the default theme for that style.
		toc.setStyle(STYLE_NO_TITLE, 0);
		Bundle args = new Bundle();
		args.putParcelable("toc", issue.toc);
		args.putParcelable("issue_size", new IssueSize(issue.issueHeight, issue.issueWidth));
		args.putParcelable("toc_size", new IssueSize(issue.tocHeight, issue.tocWidth));
		args.putString("guid", issue.issueGuid);
		args.putString("path", issue.path);
		args.putString("version", issue.version);
		args.putBoolean("compact", issue.compact);
		toc.setArguments(args);

		return toc;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The window gets the TOC animation style and a transparent background, so only the
		// content frame is drawn.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.getWindow().getAttributes().windowAnimations = StyleRes.TOCAnimationStyle;
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = null;
		IssueContent content = null;
		Bundle args = getArguments();
		int orientation = this.getResources().getConfiguration().orientation;

		DisplayMetrics m = getResources().getDisplayMetrics();
		// Built as <path>/verticals/<toc id>/vertical.xml.
		String verticalPath = args.getString("path") + "/verticals/" + ((VerticalListElement) args.getParcelable("toc")).id + "/vertical.xml";

		// One factor from display metrics and the issue size serves both the parsing and the
		// output size.
		float scaleFactor = ScaleUtils.getScaleFactor(m, (IssueSize) args.getParcelable("issue_size"));
		IssueSize tocSize = (IssueSize) args.getParcelable("toc_size");

		// a negative toc size means it has to be measured from the vertical's content
		if ((tocSize.height < 0) || (tocSize.width < 0)) {
			try {
				content = VerticalParser.parseVertical(verticalPath, orientation, false, scaleFactor, args.getString("path"));
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// A SAXException is only printed, so a failed parse leaves content null and the dialog
			// gets no view.
			if (content == null) {
				return null;
			}

			int deckHeight = 0;
			int tocMaxHeight = 0;
			int tocMaxWidth = 0;
			// Height counts only tower blocks with zOrder -1, while width takes the widest block
			// of the tower and of every deck slide.
			if (content.getTower() != null) {
				TowerModel model = content.getTower();
				Block baseBlock;
				Iterator<Block> it = model.blocks.iterator();
				while (it.hasNext()) {
					baseBlock = it.next();
					if (baseBlock.zOrder == -1) {
						tocMaxHeight += baseBlock.height;
					}

					tocMaxWidth = Math.max(tocMaxWidth, baseBlock.width);
				}
			}

			if (content.getDeck() != null) {
				for (Slide slide : content.getDeck().slides) {
					deckHeight += slide.height;
					for (Block block : slide.blocks) {
						tocMaxWidth = Math.max(tocMaxWidth, block.width);
					}
				}
			}

			float maxWidthScale = 0.9F;
			float maxHeightScale = 0.9F;
			int displayHeight = m.heightPixels;
			int displayWidth = m.widthPixels;

			int maxheight = (int) (displayHeight * maxHeightScale);
			int maxwidth = (int) (displayWidth * maxWidthScale);

			if (deckHeight <= 0) {
				deckHeight = tocMaxHeight;
			}

			// Example: a 1080x1920 screen caps at 1728 high and 972 wide. Tower blocks with zOrder
			// -1 of 400 and 600 (1000) and deck slides summing to 800 give min(1728, min(1000,
			// 800)) = 800. With no deck, deckHeight becomes 1000 and the height is 1000.
			tocMaxHeight = Math.min(maxheight, Math.min(tocMaxHeight <= 0 ? deckHeight : tocMaxHeight, deckHeight));
			tocMaxWidth = Math.min(maxwidth, tocMaxWidth);

			// Written back into tocSize, which the scaling below reads.
			tocSize.height = tocMaxHeight;
			tocSize.width = tocMaxWidth;
		}

		// For example, a height of 800 at scale factor 1.5 becomes 1200; fractional pixels are
		// dropped by the int cast.
		IssueSize outputSize = new IssueSize((int) (tocSize.height * scaleFactor), (int) (tocSize.width * scaleFactor));
		Logger.debug(TAG, "tocSize[" + outputSize.width + "," + outputSize.height + "] scaled from [" + tocSize.width + "," + tocSize.height + "] using scaleFactor: "
				+ scaleFactor);

		try {
			// The vertical is parsed again with the third argument true for the content actually
			// shown; a failure here also yields no view.
			content = VerticalParser.parseVertical(verticalPath, orientation, true, scaleFactor, args.getString("path"));
		} catch (SAXException e) {
			e.printStackTrace();
			content = null;
		}

		if (content == null) {
			return null;
		}
		TowerModel model = content.getTower();

		frame = (FrameLayout) inflater.inflate(LayoutRes.toc_dialog, container, false);
		VerticalView vframe = (VerticalView) frame.findViewById(IdRes.verticalFrame);

		// Built from the scaled toc size; its top value shifts the tower scroll view down below.
		IssueBorder border = new IssueBorder(m, orientation, outputSize.height, outputSize.width);

		final DeckViewPager decktower = (DeckViewPager) vframe.findViewById(IdRes.deckViewPager);
		decktower.setTOC(true);
		DeckPagerAdapter deckpageradapter;

		// Without a deck the pager is left with no adapter.
		if (content.getDeck() != null) {
			deckpageradapter = new DeckPagerAdapter(content.getDeck().slides, this, outputSize, scaleFactor);
			decktower.setAdapter(deckpageradapter);
		}

		final TowerScrollView towerScrollView = (TowerScrollView) vframe.findViewById(IdRes.TowerView);

		towerScrollView.setTOC(true);
		// Configured even when there is no tower model, before the view may be hidden.
		towerScrollView.configure(outputSize, args.getBoolean("compact"), args.getString("guid"), 0f);
		if (model != null) {

			FrameLayout.LayoutParams towerScrollLayoutParams = (FrameLayout.LayoutParams) towerScrollView.getLayoutParams();
			towerScrollLayoutParams.topMargin += border.top;
			// Capped at the screen height: an output height of 1200 on a screen 1080 pixels high
			// gives 1080.
			towerScrollLayoutParams.height = Math.min(m.heightPixels, outputSize.height);

			towerScrollView.setLayoutParams(towerScrollLayoutParams);
			final TowerScrollAdapter adapter = new TowerScrollAdapter(this, scaleFactor, null, model.blocks, border, args.getString("version", ""));

			int minHeight = adapter.getTotalHeight();

			TowerContentView towerFrame = (TowerContentView) inflater.inflate(LayoutRes.tower, towerScrollView, false);
			towerFrame.setTowerModel(model);
			// The tower content is made at least as tall as the adapter's total height inside the
			// scroll view.
			towerFrame.setMinimumHeight(minHeight);
			towerScrollView.addView(towerFrame);
			towerScrollView.setAdapter(adapter);
		} else {
			if (towerScrollView != null) {
				towerScrollView.setVisibility(View.GONE);
			}
		}

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vframe.getLayoutParams();
		// The vertical frame takes exactly the scaled toc size.
		params.height = outputSize.height;
		params.width = outputSize.width;
		vframe.setLayoutParams(params);

		return frame;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so only a started dialog receives
		// JumpEvents.
		EventBus.getDefault().register(this);
	}

	@Override
	public final void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * EventBus calls this on the main thread for each posted JumpEvent; any jump closes the table
	 * of contents.
	 */
	public void onEventMainThread(JumpEvent jumpEvent) {
		dismiss();
	}
}
