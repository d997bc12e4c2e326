/*
 * Runs the import wizard. It builds its model from ImportPageTreeFactory, shows the pages in a
 * WizardPager and keeps the title, description and Previous/Next buttons in step with the selected
 * page. onPageSelected rewires Next and sets the Previous state, and both it and onPageDataChanged
 * call updateNextButton. Unlike the export wizard it never advances by itself. On the
 * second-to-last page, Next asks whether to end the wizard instead of moving on.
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

public class ImportWizardFragment extends WizardFragment {
    private static final String logTag = ImportWizardFragment.class.getSimpleName();

    private TextView titleView;
    private TextView descriptionView;
    private Button nextButton;
    private Button prevButton;

    /**
     * Android re-creates fragments through the public no-argument constructor.
     */
    public ImportWizardFragment() { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is created here, before restoreState runs and before onCreateView reads its
        // page sequence.
        wizardModel = new ImportPageTreeFactory(this.getActivity());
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
        // Previous is not disabled here. Its enabled state is first set when onPageSelected runs.
        prevButton.setOnClickListener(prevClickListener);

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

        // The Next state follows every data change. For example, once the required decompression
        // page completes, Next becomes enabled.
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
        // The cast holds for every page ImportPageTreeFactory builds, because each one is a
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

        // Previous is disabled only on the introduction page, index 0, so that button never asks
        // the pager for index -1.
        prevButton.setEnabled(!(wizardPageModel.getKey().equals("introduction_page")));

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
        // On the page before the last one, Next offers to cancel the import instead of advancing.
        @Override
        public void onClick(View v) {
            // Cancel import process
            if (pager.getCurrentItem() == pagerAdapter.getCount() - 2) {
                // Init dialog fragment with confirmation handlers
                CancelImportDialogFragment dialogFragment = new CancelImportDialogFragment(new DialogInterface.OnClickListener() {
                        // Confirming finishes the host activity and ends the wizard. The other
                        // button leaves the pager where it is.
                        public void onClick(DialogInterface dialog, int which) {
                            // Destroy activity
                            getActivity().finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });

                // Show dialog fragment
                dialogFragment.show(getChildFragmentManager(), "cancel_import_dialog");
            }
            else {
                // Every other page advances one index without animation. For example, Next on the
                // import page (index 2) goes to the decompression page (index 3).
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            }
        }
    };

    // Handle done button click
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        // Finishing the host activity closes the wizard.
        @Override
        public void onClick(View v) {
            // Exit activity
            getActivity().finish();
        }
    };

    // Handle previous button click
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        // Moves back one page without animation.
        @Override
        public void onClick(View v) {
            // Navigate to previous page
            pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        }
    };
}
