/*
 * Contract for handling JSON text, possibly null, passed in from a JavaScript call.
 */
package com.xd.intl.common.base;

import org.jetbrains.annotations.Nullable;

public interface ICommonMessageHandler {

    void onJSJsonDataCall(@Nullable String data);
}
