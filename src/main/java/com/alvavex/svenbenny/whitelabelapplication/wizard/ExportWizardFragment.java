/*
 * Runs the export wizard. It builds its page model from ExportPageTreeFactory, shows the pages in
 * a WizardPager and keeps the title, description and Previous/Next buttons in step with the
 * selected page. onPageSelected rewires Next and sets the Previous state, and both it and
 * onPageDataChanged call updateNextButton. When the compression page completes with done set, the
 * pager moves past it by itself, once. The buttons and text views are found in onCreateView, and
 * onPageSelected uses them without null checks.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.WizardPageIndicator;
import com.alvavex.svenbenny.magpluswizard.WizardPager;
import com.alvavex.svenbenny.magpluswizard.WizardPagerAdapter;
import com.alvavex.svenbenny.magpluswizard.fragments.WizardFragment;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.mibkit.utils.Logger;

public class ExportWizardFragment extends WizardFragment {
    private static final String logTag = ExportWizardFragment.class.getSimpleName();

    private TextView titleView;
    private TextView descriptionView;
    private Button nextButton;
    private Button prevButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is created here, before restoreState runs and before onCreateView reads its
        // page sequence.
        wizardModel = new ExportPageTreeFactory(this.getActivity());
        restoreState(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_fragment, container, false);

        // Consume touch events
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the root, so touches don't fall through
                // to views beneath the wizard.
                return true;
            }
        });

        pager = (WizardPager)rootView.findViewById(R.id.wizardPager);
        pagerAdapter = new WizardPagerAdapter(getChildFragmentManager());
        pagerAdapter.setPages(wizardModel.getPageSequence());
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(getActivity().getResources().getDimensionPixelOffset(R.dimen.wizard_viewpager_page_margin));
        setPageIndicator((WizardPageIndicator)rootView.findViewById(R.id.wizardPageIndicator));

        nextButton = (Button)rootView.findViewById(R.id.nextButton);
        prevButton = (Button)rootView.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(prevClickListener);
        // Previous starts disabled. From then on onPageSelected sets it, enabling it on every page
        // except the album page.
        prevButton.setEnabled(false);

        titleView = (TextView)rootView.findViewById(R.id.wizardPageTitle);
        descriptionView = (TextView)rootView.findViewById(R.id.wizardPageDescription);

        // This is called only after all buttons and text views have been found.
        onPageTreeChanged();

        return rootView;
    }

    @Override
    public final void onPageDataChanged(Page wizardPageModel) {
        super.onPageDataChanged(wizardPageModel);

        Logger.debug(logTag, "onPageDataChanged: " + wizardPageModel.getKey());

        // Move on once the compression page is done
        if (wizardPageModel.getKey().equals("compression_page") && wizardPageModel.isCompleted()) {
            // The triggered flag makes the automatic move happen once: after it is set, later data
            // changes on this page no longer advance. The move happens only while this page is the
            // model's current page. For example, with the compression page at index 1 the pager
            // goes to index 2, the connect page.
            boolean done = wizardPageModel.getData().getBoolean("done", false);
            boolean triggered = wizardPageModel.getData().getBoolean("triggered");

            if (done && !triggered) {
                wizardPageModel.getData().putBoolean("triggered", true);

                if (wizardPageModel == wizardModel.currentPage) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                }
            }
        }

        // This runs for every page's data change, not just the compression page's.
        updateNextButton(wizardPageModel);
    }

    @Override
    public final void onPageTreeChanged() {
        super.onPageTreeChanged();
        Logger.debug(logTag, "onPageTreeChanged");
    }

    @Override
    public final void onPageSelected(Page wizardPageModel) {
        Logger.debug(logTag, "onPageSelected: " + wizardPageModel.getKey());
        super.onPageSelected(wizardPageModel);
        titleView.setText(wizardPageModel.getTitle());
        // The cast holds for every page ExportPageTreeFactory builds, because each one is a
        // DescribedWizardPage. A page of any other type would throw ClassCastException.
        descriptionView.setText(((DescribedWizardPage)wizardPageModel).description);

        if (wizardPageModel.getKey().equals("done_page")) {
            // On the done page Next is relabelled and swapped for the listener that finishes the
            // activity.
            nextButton.setOnClickListener(doneClickListener);
            nextButton.setText(this.getResources().getString(R.string.wizard_doneButton_text));
        }
        else {
            nextButton.setOnClickListener(nextClickListener);
            nextButton.setText(this.getResources().getString(R.string.wizard_nextButton_text));
        }

        prevButton.setEnabled(!(wizardPageModel.getKey().equals("select_albums_page")));

        updateNextButton(wizardPageModel);
    }

    // Updates next button enabled state
    private void updateNextButton(Page model) {
        // This does nothing until onCreateView has found the button. A required page enables Next
        // only once it is completed, and any other page always enables it.
        if (nextButton != null) {
            if (model.isRequired()) {
                if (model.isCompleted()) {
                    nextButton.setEnabled(true);
                }
                else {
                    if (nextButton.isEnabled()) {
                        nextButton.setEnabled(false);
                    }
                }
            }
            else {
                if (!nextButton.isEnabled()) {
                    nextButton.setEnabled(true);
                }
            }
        }
    }

    // Handle next button click
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        // With five pages the last index is 4. There, Next opens a confirmation dialog instead of
        // moving, and its two buttons write "canceled" as false or true into that page's data.
        @Override
        public void onClick(View v) {
            // Have we reached the last page? Display confirmation dialog
            if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                // Create new dialog fragment with confirm listener
                ConfirmPageDialogFragment dialogFragment = new ConfirmPageDialogFragment(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Handle confirmation changes
                        wizardModel.getPage(pager.getCurrentItem()).getData().putBoolean("canceled", false);
                    }
                }, new DialogInterface.OnClickListener() {
                    // Handle cancellation changes
                    public void onClick(DialogInterface dialog, int which) {
                        wizardModel.getPage(pager.getCurrentItem()).getData().putBoolean("canceled", true);
                    }

                });
                dialogFragment.show(getChildFragmentManager(), "confirm_page_dialog");
            }
            // Go to next page
            else {
                // If the pager shows the model's current page, Next advances only once that page's
                // data holds done = true. Otherwise it advances straight away.
                if (wizardModel.getPage(pager.getCurrentItem()) == wizardModel.currentPage) {
                    if (wizardModel.currentPage.getData().getBoolean("done", false)) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                    }
                }
                else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                }
            }
        }
    };

    // Handle done button click
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        // Finishing the host activity closes the wizard.
        @Override
        public void onClick(View v) {
            // Destroy activity
            getActivity().finish();
        }
    };

    // Handle previous button click
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        // Moves back one page without animation. onPageSelected disables this button on the album
        // page, which is index 0.
        @Override
        public void onClick(View v) {
            // Go to previous page
            pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        }
    };
}
