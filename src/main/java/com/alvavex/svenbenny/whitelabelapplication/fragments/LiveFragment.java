/*
 * Loads the brand package's live.html into a web view as a file URL.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.applib.BaseActivity;

import java.io.File;

/**
 * The side menu's live screen: the brand's live page (live.html in the brand package) in a web
 * view.
 */
public class LiveFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.live_fragment, container, false);
        String brandPath = ((BaseActivity) getActivity()).getBrandPath();
        // With no brand path the web view loads nothing and stays blank.
        if (brandPath != null) {
            WebView webView = (WebView) root.findViewById(R.id.live_webview);
            // File access is turned on so the web view may open the file URL built from the brand
            // path.
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(Uri.fromFile(new File(brandPath, "live.html")).toString());
        }
        return root;
    }
}
