package com.alvavex.svenbenny.applib.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alvavex.svenbenny.applib.R;

/**
 * The side menu's alerts screen: the reader's choice to receive Appboy push alerts, kept in the
 * "Alerts" preferences and handed to Appboy whenever it changes.
 */
public class AlertsFragment extends Fragment {
    static final String PREFS_NAME = "Alerts";
    static final String KEY_ENABLED = "enabled";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.alerts_fragment, container, false);
        final SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME, 0);
        CheckBox enabled = (CheckBox) root.findViewById(R.id.alerts_enabled);
        enabled.setChecked(prefs.getBoolean(KEY_ENABLED, true));
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefs.edit().putBoolean(KEY_ENABLED, isChecked).apply();
                com.appboy.a_2.a(getActivity()).setPushAlertsEnabled(isChecked);
            }
        });
        return root;
    }
}
