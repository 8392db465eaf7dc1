/*
 * A native bridge handler identified by its name; it receives the call's data as a string and
 * answers through the callback.
 */
package com.xd.intl.web.bridge;

import org.jetbrains.annotations.NotNull;

public interface IWebFunction {
    @NotNull
    String getName();

    void handler(@NotNull IBridgeWebView iBridgeWebView, @NotNull String data, @NotNull CallbackFunction callbackFunction);
}
