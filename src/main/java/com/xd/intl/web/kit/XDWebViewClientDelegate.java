/*
 * Optional hooks for WebViewClient page events, each with an empty default.
 * shouldOverrideUrlLoading returns false by default, which in WebViewClient terms lets the web
 * view load the URL itself.
 */
package com.xd.intl.web.kit;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.jetbrains.annotations.Nullable;

public abstract class XDWebViewClientDelegate {

    public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {}

    public void onReceivedError(@Nullable WebView view, int errorCode, @Nullable String description, @Nullable String failingUrl) {}

    public void onPageFinished(@Nullable WebView view, @Nullable String url) {}

    public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable String url) {
        return false;
    }

}
