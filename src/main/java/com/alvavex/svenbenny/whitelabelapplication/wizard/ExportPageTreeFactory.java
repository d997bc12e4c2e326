package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.content.Context;
import android.content.res.Resources;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageList;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.Collection;

// Factory for creating the wizard's page tree
public final class ExportPageTreeFactory extends WizardModel {
    // Constructor passes context to super
    public ExportPageTreeFactory(Context context) {
        // createPageList reads its resources through the context passed here.
        super(context);
    }

    // Create the page tree
    @Override
    protected final PageList createPageList() {
        // Get list of products
        Collection<ProductInfo> products = IssueManager.getInstance().getProducts();

        // Get the resources
        Resources resources = context.getResources();

        // Create the individual pages
        DescribedWizardPage p = new ExportAlbumsPage(this, this, resources.getString(R.string.export_select_albums_page_title), "select_albums_page").setProducts(products);
        // The wizard fragments cast every page to DescribedWizardPage and show this text.
        p.description = resources.getString(R.string.export_select_albums_page_description);

        // The "compression_page" key is matched by string in ExportWizardFragment to advance
        // automatically, so keep the two in step.
        DescribedWizardPage p2 = new ExportCompressionPage(this, this, resources.getString(R.string.export_compression_page_title), "compression_page");
        p2.description = resources.getString(R.string.export_compression_page_description);

        DescribedWizardPage p3 = new ExportConnectPage(this, this, resources.getString(R.string.export_connect_page_title), "connect_page");
        p3.description = resources.getString(R.string.export_connect_page_description);

        DescribedWizardPage p4 = new ExportPage(this, this, resources.getString(R.string.export_export_page_title), "export_page");
        p4.description = resources.getString(R.string.export_export_page_description);

        // ExportWizardFragment matches "done_page" to switch Next to Done, which finishes the
        // activity.
        DescribedWizardPage p5 = new ExportDonePage(this, this, resources.getString(R.string.export_done_page_title), "done_page");
        p5.description = resources.getString(R.string.export_done_page_description);

        // Add all pages to page tree, the first two are required
        return new PageList(p.setRequired(true), p2.setRequired(true), p3, p4, p5);
    }
}
