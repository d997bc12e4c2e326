package com.alvavex.svenbenny.whitelabelapplication.wizard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the import wizard; the wizard's Done, or leaving the import, finishes it.
 */
public class ImportWizardActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ImportWizardFragment()).commit();
        }
    }
}
