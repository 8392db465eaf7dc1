/*
 * Receives the result a bridge handler returns to the page; the data may be null.
 */
package com.xd.intl.web.bridge;

import org.jetbrains.annotations.Nullable;

public interface CallbackFunction {
    void callback(@Nullable Object data);
}
