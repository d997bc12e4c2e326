/*
 * A wizard page that lists the downloaded issues by title, each with a tick box, and stores the
 * folder paths of the ticked ones in its page data. The page owns the product list. Its list
 * fragment finds the page again through the wizard model by key and rebuilds the ticks from the
 * stored selection. On each click the fragment hands every ticked position back to select, which
 * replaces the selection and the done flag and notifies the wizard.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvavex.svenbenny.magpluswizard.fragments.WizardFragment;
import com.alvavex.svenbenny.magpluswizard.model.PageCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Export step one: tick the downloaded issues to export. The folders of the ticked issues are kept
 * in the page data under "selected"; the page is done once one is ticked.
 */
public class ExportAlbumsPage extends DescribedWizardPage {
    /**
     * The fragment's list positions index into this list, so its order must stay the same while
     * the fragment shows it.
     */
    final List<ProductInfo> products = new ArrayList<ProductInfo>();

    public ExportAlbumsPage(WizardModel model, PageCallbacks callbacks, String title, String key) {
        super(callbacks, title, key);
    }

    /**
     * Clears the list before adding, so a second call leaves only the second collection; returns
     * the page so calls can be chained.
     */
    public ExportAlbumsPage setProducts(Collection<ProductInfo> products) {
        this.products.clear();
        this.products.addAll(products);
        return this;
    }

    @Override
    public boolean isCompleted() {
        return data.getBoolean("done", false);
    }

    /** Keeps the folders of the products at the given positions as the selection. */
    void select(List<Integer> positions) {
        ArrayList<String> selected = new ArrayList<String>();
        for (int position : positions) {
            selected.add(products.get(position).issueLocation);
        }
        data.putStringArrayList("selected", selected);
        // An empty selection stores false here, so isCompleted reports the page as not done until
        // at least one issue is ticked.
        data.putBoolean("done", !selected.isEmpty());
        notifyDataChanged();
    }

    @Override
    public Fragment createFragment() {
        AlbumsFragment fragment = new AlbumsFragment();
        Bundle args = new Bundle();
        args.putString("key", getKey());
        fragment.setArguments(args);
        return fragment;
    }

    /** The list of downloaded issues, each with a tick box. */
    public static class AlbumsFragment extends ListFragment {
        private ExportAlbumsPage page;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The page is looked up by the key held in the arguments rather than kept as a
            // reference, so a recreated fragment finds the page of the current model.
            WizardModel model = ((WizardFragment) getParentFragment()).getWizardModel();
            page = (ExportAlbumsPage) model.findByKey(getArguments().getString("key"));
            List<String> titles = new ArrayList<String>();
            for (ProductInfo product : page.products) {
                titles.add(product.title);
            }
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, titles));
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            ArrayList<String> selected = page.getData().getStringArrayList("selected");
            // Stored ticks are matched by folder path. For example, with products A, B and C and a
            // selection holding only C's path, only row 2 is ticked. With no stored selection,
            // nothing is ticked.
            for (int i = 0; selected != null && i < page.products.size(); i++) {
                getListView().setItemChecked(i, selected.contains(page.products.get(i).issueLocation));
            }
        }

        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            // The array can hold false entries for rows that were ticked and then unticked, so
            // only the true values are collected.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            List<Integer> positions = new ArrayList<Integer>();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    positions.add(checked.keyAt(i));
                }
            }
            page.select(positions);
        }
    }
}
