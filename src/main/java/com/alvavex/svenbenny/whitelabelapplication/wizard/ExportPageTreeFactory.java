/*
 * Builds the export wizard's five pages in order: album selection, compression, connect, export
 * and done. Each page gets a localized title, a fixed key and a description read from resources.
 * ExportWizardFragment matches these keys as literal strings. It moves on by itself from
 * "compression_page", turns Next into Done on "done_page" and disables Previous on
 * "select_albums_page", so renaming a key here changes that behaviour.
 */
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
        DescribedWizardPage albumsPage = new ExportAlbumsPage(this, this, resources.getString(R.string.export_select_albums_page_title), "select_albums_page").setProducts(products);
        // setProducts returns a page that can be assigned to DescribedWizardPage, which lets the
        // description be set. The description field is package-private in DescribedWizardPage, so
        // only code in this package can assign it.
        albumsPage.description = resources.getString(R.string.export_select_albums_page_description);

        DescribedWizardPage compressionPage = new ExportCompressionPage(this, this, resources.getString(R.string.export_compression_page_title), "compression_page");
        compressionPage.description = resources.getString(R.string.export_compression_page_description);

        DescribedWizardPage connectPage = new ExportConnectPage(this, this, resources.getString(R.string.export_connect_page_title), "connect_page");
        connectPage.description = resources.getString(R.string.export_connect_page_description);

        DescribedWizardPage exportPage = new ExportPage(this, this, resources.getString(R.string.export_export_page_title), "export_page");
        exportPage.description = resources.getString(R.string.export_export_page_description);

        DescribedWizardPage donePage = new ExportDonePage(this, this, resources.getString(R.string.export_done_page_title), "done_page");
        // Only the album and compression pages are marked required. ExportWizardFragment keeps
        // Next disabled on a required page until that page reports completion, and leaves it
        // enabled on all other pages.
        donePage.description = resources.getString(R.string.export_done_page_description);

        // Add all pages to page tree, the first two are required
        return new PageList(albumsPage.setRequired(true), compressionPage.setRequired(true), connectPage, exportPage, donePage);
    }
}
