/*
 * Activity that places an ExportWizardFragment in its content view.
 */
package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the export wizard; the wizard's Done finishes it.
 */
public class ExportWizardActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second wizard.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExportWizardFragment()).commit();
        }
    }
}
