/*
 * Turns one Block, carried in the fragment arguments, into a FrameLayout sized and inset from that
 * block. newInstance must be used so that the arguments and image options are in place before
 * onCreateView, which hands the layout to BlockViewBuilder.
 */
package com.alvavex.svenbenny.mibkit.popups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.alvavex.svenbenny.mibkit.layout.BlockViewBuilder;
import com.alvavex.svenbenny.mibkit.model.Block;

public final class BlockFragment extends Fragment {

	private DisplayImageOptions imageOptions;
	private Block block;

	public static BlockFragment newInstance(Block block) {
		BlockFragment f = new BlockFragment();
		Bundle args = new Bundle();
		args.putParcelable("block", block);
		f.setArguments(args);

		// Images shown by this fragment are kept in the memory cache only and are not written to
		// the disk cache.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(false);
		f.imageOptions = builder.build();

		return f;
	}

	/**
	 * Constructs the view for this fragment; the layout takes the size and margins of the Block passed as an argument to the Fragment.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FrameLayout layout = null;
		Bundle args = getArguments();

		// Cleared first, so that without arguments the fragment holds no block and onCreateView
		// returns a null view.
		this.block = null;

		if (args != null) {
			this.block = ((Block) args.getParcelable("block"));
			layout = new FrameLayout(getActivity());
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.block.width, this.block.height);

			params.setMargins(this.block.paddingLeft, this.block.paddingTop, this.block.paddingRight, this.block.paddingBottom);
			// Scale 1.0 builds the block at its own stored size, with no extra scaling.
			BlockViewBuilder.build(this, layout, this.block, params, 1.0f, this.imageOptions);
		}

		return layout;
	}
}
