/*
 * Optional hooks for WebChromeClient events. Every method has an empty default, so subclasses
 * override only what they need. onShowFileChooser returns false by default, which leaves the file
 * chooser request unhandled.
 */
package com.xd.intl.web.kit;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.jetbrains.annotations.Nullable;

public abstract class XDWebChromeClientDelegate {

    public void onProgressChanged(@Nullable WebView view, int newProgress) {}

    public boolean onShowFileChooser(@Nullable WebView webView, @Nullable ValueCallback<Uri[]> filePathCallback, @Nullable WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void onReceivedTitle(@Nullable WebView view, @Nullable String title) {}

}
