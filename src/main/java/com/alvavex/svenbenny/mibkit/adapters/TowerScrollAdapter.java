package com.alvavex.svenbenny.mibkit.adapters;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.layout.BlockViewBuilder;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out the blocks of a tower: blocks with z-order -1 are stacked one under the other (top
 * margin, height, bottom margin and spacing), the others float at their margins above them in
 * z-order. Sizes are already scaled by the parser, and positions are within the tower's own
 * column, so the page's border does not move them.
 */
public class TowerScrollAdapter {
    private final Fragment fragment;
    private final float scale;
    private final DisplayImageOptions options;
    private final List<Block> blocks;
    private final int totalHeight;

    public TowerScrollAdapter(Fragment fragment, float scale, DisplayImageOptions options, List<Block> blocks, IssueBorder border, String version) {
        this.fragment = fragment;
        this.scale = scale;
        this.options = options;
        this.blocks = blocks;
        int y = 0;
        for (Block block : blocks) {
            if (block.zOrder == -1) {
                y += block.marginTop + block.height + block.marginBottom + block.spacing;
            }
        }
        this.totalHeight = y;
    }

    /**
     * The height of the stacked blocks.
     */
    public int getTotalHeight() {
        return totalHeight;
    }

    /**
     * Builds every block's views into the tower's content view.
     */
    public void build(ViewGroup content) {
        List<Block> floating = new ArrayList<>();
        int y = 0;
        for (Block block : blocks) {
            if (block.zOrder != -1) {
                floating.add(block);
                continue;
            }
            y += block.marginTop;
            BlockViewBuilder.build(fragment, content, block, blockParams(block, y), scale, options);
            y += block.height + block.marginBottom + block.spacing;
        }
        Collections.sort(floating, new Comparator<Block>() {
            @Override
            public int compare(Block a, Block b) {
                return a.zOrder - b.zOrder;
            }
        });
        for (Block block : floating) {
            BlockViewBuilder.build(fragment, content, block, blockParams(block, block.marginTop), scale, options);
        }
    }

    /**
     * The frame of a block whose top is at top: its size less the padding, placed at its left
     * margin and inside its padding.
     */
    static FrameLayout.LayoutParams blockParams(Block block, int top) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(block.width - block.paddingLeft - block.paddingRight,
                block.height - block.paddingTop - block.paddingBottom);
        params.setMargins(block.marginLeft + block.paddingLeft, top + block.paddingTop, 0, 0);
        return params;
    }
}
