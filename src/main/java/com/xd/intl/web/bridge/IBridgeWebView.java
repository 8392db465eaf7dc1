/*
 * Abstracts a web view that runs a two-way JavaScript bridge. Native handlers are registered for
 * the page to call, while native code calls page handlers through callHandler and receives a
 * string reply. An activity and an optional controller are attached so handlers can reach them.
 */
package com.xd.intl.web.bridge;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IBridgeWebView {

    void setWebViewController(@Nullable IWebViewController webViewController);

    @Nullable
    IWebViewController providerWebViewController();

    void attachActivity(@NotNull Activity activity);

    @Nullable
    Activity providerActivity();

    void addJavascript(@NotNull Object webBridge, @NotNull String name);

    void loadUrl(@NotNull String loadUrl);

    @Nullable
    String getUrl();

    void callHandler(@NotNull String handlerName, @Nullable Object data, @Nullable Function1<? super String, Unit> callback);

    void evaluate(@NotNull String script, @Nullable Object data);

    void registerHandler(@NotNull IWebFunction handler);
}
