/*
 * The SDK's web view: JavaScript and DOM storage on, and page events passed to a delegate.
 */
package com.xd.intl.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that turns on JavaScript and DOM storage when it is built and installs its own
 * WebViewClient and WebChromeClient, which pass link clicks, page finish, main-frame errors,
 * history updates and page titles to one delegate. Each callback reads the delegate field at the
 * moment it fires and checks it for null, so events that arrive before setWebViewClientDelegate,
 * or after the delegate is cleared, are dropped. The delegate can be swapped at any time. A later
 * setWebViewClient or setWebChromeClient call would replace these clients, and the delegate would
 * then stop hearing their events.
 */
public class TDSWebView extends WebView {
    private TDSWebViewClientDelegate delegate;

    public interface TDSWebViewClientDelegate {
        boolean shouldOverrideUrlLoading(String url);

        void onReceivedTitle(String title);

        void showErrorView();

        void onPageLoadingCompleted();

        void doUpdateVisitedHistory(String url, boolean isReload);
    }

    public TDSWebView(Context context) {
        // Chains to the two-argument constructor, so a view made in code gets the same settings
        // and clients as one inflated from a layout.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With no delegate this returns false, so the WebView loads the URL itself; a load
                // is stopped only when a delegate returns true.
                return delegate != null && delegate.shouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (delegate != null) {
                    delegate.onPageLoadingCompleted();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main document asks for the error view.
                if (delegate != null && request.isForMainFrame()) {
                    delegate.showErrorView();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (delegate != null) {
                    delegate.doUpdateVisitedHistory(url, isReload);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (delegate != null) {
                    delegate.onReceivedTitle(title);
                }
            }
        });
    }

    public void setWebViewClientDelegate(TDSWebViewClientDelegate delegate) {
        this.delegate = delegate;
    }
}
