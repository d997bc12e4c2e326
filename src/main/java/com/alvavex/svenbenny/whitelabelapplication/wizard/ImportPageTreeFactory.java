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
        DescribedWizardPage p = new ImportIntroductionPage(this, this, resources.getString(R.string.import_introduction_page_title), "introduction_page");
        // The wizard fragments cast every page to DescribedWizardPage and show this text.
        p.description = resources.getString(R.string.import_introduction_page_description);

        DescribedWizardPage p2 = new ImportConnectPage(this, this, resources.getString(R.string.import_connect_page_title), "connect_page");
        p2.description = resources.getString(R.string.import_connect_page_description);

        // The "introduction_page" and "done_page" keys are matched by string in
        // ImportWizardFragment for the back button and Done.
        DescribedWizardPage p3 = new ImportPage(this, this, resources.getString(R.string.import_import_page_title), "import_page");
        p3.description = resources.getString(R.string.import_import_page_description);

        DescribedWizardPage p4 = new ImportDecompressionPage(this, this, resources.getString(R.string.import_decompression_page_title), "decompression_page");
        p4.description = resources.getString(R.string.import_decompression_page_description);

        DescribedWizardPage p5 = new ImportDonePage(this, this, resources.getString(R.string.import_done_page_title), "done_page");
        p5.description = resources.getString(R.string.import_done_page_description);

        // Add all pages to page tree, the decompression page is required
        return new PageList(p, p2, p3, p4.setRequired(true), p5);
    }
}
