/*
 * Shows one wizard page's status text and a progress spinner, both read from that page's data
 * bundle. The page is found by the key passed in the arguments, looked up in the model of the
 * parent WizardFragment. When the view is created, the fragment registers as a model listener and
 * draws the current state at once. A later change redraws only when it concerns this page, and the
 * listener is removed when the view is destroyed.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.fragments.WizardFragment;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

/**
 * Shows a wizard page's status text, with a spinner while the page's work runs.
 */
public class PageStatusFragment extends Fragment implements PageCallbacks {
    private Page page;
    private WizardModel model;
    private TextView statusView;
    private ProgressBar progressBar;

    /**
     * The key is the only argument; onCreateView resolves it through the parent's model, so it has
     * to be a key that model can find.
     */
    static PageStatusFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        PageStatusFragment fragment = new PageStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_page, container, false);
        statusView = (TextView) rootView.findViewById(R.id.wizardPageStatus);
        progressBar = (ProgressBar) rootView.findViewById(R.id.wizardPageProgress);
        // The fragment must be nested inside a WizardFragment; otherwise this cast or the
        // getWizardModel call fails.
        model = ((WizardFragment) getParentFragment()).getWizardModel();
        page = model.findByKey(getArguments().getString("key"));
        model.registerListener(this);
        onPageDataChanged(page);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        model.unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPageDataChanged(Page changed) {
        // The model notifies its listeners of changes to any page, so the identity check drops
        // changes to other pages.
        if (changed == page) {
            statusView.setText(page.getData().getString("status"));
            progressBar.setVisibility(page.getData().getBoolean("running") ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageTreeChanged() {
        onPageDataChanged(page);
    }
}
