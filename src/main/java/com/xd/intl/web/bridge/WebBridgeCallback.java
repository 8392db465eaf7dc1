/*
 * Receives the result of a bridge call as a non-null string.
 */
package com.xd.intl.web.bridge;

import org.jetbrains.annotations.NotNull;

public interface WebBridgeCallback {
    void callback(@NotNull String result);
}
