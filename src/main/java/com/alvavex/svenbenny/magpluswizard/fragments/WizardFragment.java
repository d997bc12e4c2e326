/*
 * Ties a wizard model to its pager and an optional page indicator. Once the view exists, it
 * registers with the model and follows page selection. Each selection or page-tree change sets the
 * model's current page, updates the indicator and calls the page's onSelected. The pages' data is
 * saved under the key "model" and given back through restoreState. A subclass must set
 * wizardModel, pager and pagerAdapter before onViewCreated, which uses them without checks.
 */
package com.alvavex.svenbenny.magpluswizard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvavex.svenbenny.magpluswizard.WizardPageIndicator;
import com.alvavex.svenbenny.magpluswizard.WizardPager;
import com.alvavex.svenbenny.magpluswizard.WizardPagerAdapter;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

/**
 * Base of a wizard screen: a subclass sets the model and builds the pager; this class follows the
 * pager's page, keeps the model's current page and the indicator in step, and saves the pages'
 * data.
 */
public class WizardFragment extends Fragment implements PageCallbacks {
    protected WizardModel wizardModel;
    protected WizardPager pager;
    protected WizardPagerAdapter pagerAdapter;
    private WizardPageIndicator pageIndicator;

    /** Gives the pages back the data saved with the fragment. */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBundle("model") != null) {
            wizardModel.load(savedInstanceState.getBundle("model"));
        }
    }

    public WizardModel getWizardModel() {
        return wizardModel;
    }

    public void setPageIndicator(WizardPageIndicator pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is undone in onDestroyView, so the model stops calling back once the view
        // is gone.
        wizardModel.registerListener(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions match model indices because the adapter is given
                // getPageSequence, which keeps the model's order.
                WizardFragment.this.onPageSelected(wizardModel.getPage(position));
            }
        });
    }

    @Override
    public void onDestroyView() {
        wizardModel.unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("model", wizardModel.save());
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Only the current page's completion is shown, so data changes on other pages leave the
        // indicator alone.
        if (pageIndicator != null && page == wizardModel.currentPage) {
            pageIndicator.setCurrentCompleted(page.isCompleted());
        }
    }

    /** Shows the pages afresh and selects the pager's current one. */
    @Override
    public void onPageTreeChanged() {
        pagerAdapter.setPages(wizardModel.getPageSequence());
        if (pageIndicator != null) {
            pageIndicator.setPageCount(pagerAdapter.getCount());
        }
        // Re-selects the pager's current item, so after the pages are replaced, the model's
        // current page and the indicator match what the pager shows.
        onPageSelected(wizardModel.getPage(pager.getCurrentItem()));
    }

    public void onPageSelected(Page page) {
        wizardModel.currentPage = page;
        if (pageIndicator != null) {
            pageIndicator.setCurrentPage(pager.getCurrentItem());
            pageIndicator.setCurrentCompleted(page.isCompleted());
        }
        page.onSelected();
    }
}
