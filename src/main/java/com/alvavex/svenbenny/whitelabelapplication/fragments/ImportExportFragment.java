/*
 * Two buttons each start a separate wizard activity, one for import and one for export. The
 * fragment keeps no state and passes no extras to either wizard.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.wizard.ExportWizardActivity;
import com.alvavex.svenbenny.whitelabelapplication.wizard.ImportWizardActivity;

/**
 * The side menu's import/export screen: opens the import or the export wizard in its own activity.
 */
public class ImportExportFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.import_export_fragment, container, false);
        root.findViewById(R.id.importButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The import wizard runs as its own activity, so Back from it returns here.
                startActivity(new Intent(getActivity(), ImportWizardActivity.class));
            }
        });
        root.findViewById(R.id.exportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export wizard is started the same way, with a plain intent and no extras.
                startActivity(new Intent(getActivity(), ExportWizardActivity.class));
            }
        });
        return root;
    }
}
