package com.alvavex.svenbenny.mibkit.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.layout.BlockViewBuilder;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * One page per slide of a deck (slides already scaled to the issue size on screen); each slide's
 * blocks are built at their margins. A page's view id is its position, which DeckViewPager looks
 * pages up by.
 */
public class DeckPagerAdapter extends PagerAdapter {
    public List<Slide> slides;
    private final Fragment fragment;
    private final float scale;
    private final DisplayImageOptions options;

    public DeckPagerAdapter(List<Slide> slides, Fragment fragment, IssueSize issueSize, float scale) {
        this.slides = slides;
        this.fragment = fragment;
        this.scale = scale;
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(container.getContext());
        page.setId(position);
        for (Block block : slides.get(position).blocks) {
            BlockViewBuilder.build(fragment, page, block, TowerScrollAdapter.blockParams(block, block.marginTop), scale, options);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
