package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.houstondynamo.dynamomatchdayandroid.R;

import java.io.File;

/**
 * The side menu's help screen: the brand package's help page (help.html) in a web view.
 */
public class HelpFragment extends Fragment {
    static final String ARG_BRAND_PATH = "brandPath";

    /** A help screen for the brand package unpacked at brandPath. */
    public static HelpFragment newInstance(String brandPath) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BRAND_PATH, brandPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.help_fragment, container, false);
        WebView webView = (WebView) root.findViewById(R.id.help_webview);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(new File(getArguments().getString(ARG_BRAND_PATH), "help.html")).toString());
        return root;
    }
}
