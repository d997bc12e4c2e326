/*
 * Builds the import wizard's five pages in order: introduction, connect, import, decompression and
 * done. Each page gets a localized title, a fixed key and a description read from resources.
 * ImportWizardFragment matches "introduction_page" and "done_page" as literal strings. It also
 * relies on the decompression page being second to last, because that is where Next opens the
 * cancel dialog.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.content.Context;
import android.content.res.Resources;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.magpluswizard.model.PageList;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

// Factory for creating the wizard's page tree
public final class ImportPageTreeFactory extends WizardModel {
    // Constructor passes context to super
    public ImportPageTreeFactory(Context context) {
        super(context);
    }

    // Create the page tree
    @Override
    protected final PageList createPageList() {
        // Get resources
        Resources resources = context.getResources();

        // Create the individual pages
        DescribedWizardPage introductionPage = new ImportIntroductionPage(this, this, resources.getString(R.string.import_introduction_page_title), "introduction_page");
        // The description field is package-private in DescribedWizardPage, so only code in this
        // package can assign it.
        introductionPage.description = resources.getString(R.string.import_introduction_page_description);

        DescribedWizardPage connectPage = new ImportConnectPage(this, this, resources.getString(R.string.import_connect_page_title), "connect_page");
        connectPage.description = resources.getString(R.string.import_connect_page_description);

        DescribedWizardPage importPage = new ImportPage(this, this, resources.getString(R.string.import_import_page_title), "import_page");
        importPage.description = resources.getString(R.string.import_import_page_description);

        DescribedWizardPage decompressionPage = new ImportDecompressionPage(this, this, resources.getString(R.string.import_decompression_page_title), "decompression_page");
        decompressionPage.description = resources.getString(R.string.import_decompression_page_description);

        DescribedWizardPage donePage = new ImportDonePage(this, this, resources.getString(R.string.import_done_page_title), "done_page");
        // Only the decompression page is required, so Next stays disabled there until that page
        // reports completion. Every other page leaves Next enabled.
        donePage.description = resources.getString(R.string.import_done_page_description);

        // Add all pages to page tree, the decompression page is required
        return new PageList(introductionPage, connectPage, importPage, decompressionPage.setRequired(true), donePage);
    }
}
