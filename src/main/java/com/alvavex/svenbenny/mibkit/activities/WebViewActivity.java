/*
 * Opens the URL from its intent extras in a full-screen WebView with JavaScript enabled;
 * createExtras builds those extras. Whether links followed inside the page go to an external
 * viewer is fixed once, at creation, from the allow flag.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an internal link of an issue in the app. Links followed from the page stay here, unless
 * the link allows the external browser: then they open there.
 */
public class WebViewActivity extends Activity {
    static final String EXTRA_URL = "url";
    static final String EXTRA_ALLOW_EXTERNAL_BROWSER = "allow_external_browser";

    public static Bundle createExtras(String url, boolean allowExternalBrowser) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_URL, url);
        extras.putBoolean(EXTRA_ALLOW_EXTERNAL_BROWSER, allowExternalBrowser);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag counts as false, so links then stay inside the WebView.
        final boolean allowExternalBrowser = getIntent().getBooleanExtra(EXTRA_ALLOW_EXTERNAL_BROWSER, false);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!allowExternalBrowser) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                // Every link is handed to whichever activity handles ACTION_VIEW for it, and
                // returning true stops the WebView loading it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
