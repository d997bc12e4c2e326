package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.mibkit.model.ClickableArea;

/**
 * Web pages of a web block load http, https and file links in place; a link with any other
 * scheme (popup://, jump://, mailto:...) does what the same link on a clickable area does.
 */
public class BlockWebViewClient extends WebViewClient {
    private final Context context;

    public BlockWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("file")) {
            return false;
        }
        ClickableArea area = new ClickableArea();
        area.uri = uri;
        area.handleClick(this.context);
        return true;
    }
}
