/*
 * Element that shows its uri in a WebView with JavaScript, DOM storage, plugins and file access
 * enabled, and zoom turned off. backgroundMode 1 makes the view transparent, and wideViewport
 * switches on overview loading. The WebView and a gesture detector are kept in fields, so the
 * touch listener and notifyEnteredZone can reach the page after createView. Each createView call
 * replaces the stored WebView, so only the latest one is notified.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvavex.svenbenny.mibkit.utils.BlockWebViewClient;

public class WebBlock extends BlockElement {

    GestureDetector gestureDetector;
    public int backgroundMode = 0;
    WebView webView = null;
    public boolean wideViewport = false;
    public boolean safeZone = false;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final View createView(Context context) {
        this.webView = new WebView(context);
        String url = this.uri.toString();
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        // setAllowUniversalAccessFromFileURLs exists from API 16 on, which is what "above
        // ICE_CREAM_SANDWICH_MR1" selects.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new BlockWebViewClient(context));
        // Transparency is applied three ways, through the color, the background drawable (API 16+)
        // and the resource, so nothing is painted behind the page.
        if (this.backgroundMode == 1) {
            this.webView.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.webView.setBackground(null);
            }
            this.webView.setBackgroundResource(0);
        }
        this.gestureDetector = new GestureDetector(context, new WebBlockGestureListener(this));
        this.webView.setOnTouchListener(new WebBlockTouchListener(this));
        if (this.wideViewport) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        this.webView.loadUrl(url);
        return this.webView;
    }

    /**
     * Does nothing before createView has run. true calls onViewEnteredInside on the page, false
     * calls onViewEnteredSafeZone, and both receive true.
     */
    public final void notifyEnteredZone(boolean insideZone) {
        if (this.webView != null) {
            if (insideZone) {
                this.webView.loadUrl("javascript:onViewEnteredInside(true)");
            } else {
                this.webView.loadUrl("javascript:onViewEnteredSafeZone(true)");
            }
        }
    }
}
