/*
 * Builds the about screen from three sources: the app name resource, the installed package's
 * version name and the brand package's about.txt. A failed version lookup is logged and leaves the
 * version view as inflated. A failed read of about.txt is logged, and whatever text was read
 * before the failure is still shown.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.applib.BaseActivity;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The side menu's about screen: the app's name and version, and the brand's about text (about.txt
 * in the brand package).
 */
public class AboutFragment extends Fragment {
    static final String TAG = AboutFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.about_fragment, container, false);
        ((TextView) root.findViewById(R.id.about_app_name)).setText(R.string.brand_app_name);
        try {
            // Flags 0 ask for no extra package details; only versionName is used, and it fills the
            // about_version format string.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) root.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "Unable to read the app version", e);
        }

        // Without a brand path the about text view keeps what the layout gives it.
        String brandPath = ((BaseActivity) getActivity()).getBrandPath();
        if (brandPath != null) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(brandPath, "about.txt")));
                try {
                    // readLine strips line endings, so each line gets its newline back; the trim
                    // below removes the last one and any blank lines around the text.
                    for (String line; (line = reader.readLine()) != null;) {
                        text.append(line).append('\n');
                    }
                }
                finally {
                    // Closing in finally frees the file even when readLine throws; if the
                    // FileReader constructor fails there is no reader, and this is skipped.
                    reader.close();
                }
            }
            catch (IOException e) {
                // The text read so far is kept, so a partial or empty text is still shown.
                Logger.error(TAG, "Unable to read the brand's about text", e);
            }
            ((TextView) root.findViewById(R.id.about_text)).setText(text.toString().trim());
        }
        return root;
    }
}
