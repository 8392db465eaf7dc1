/*
 * Receives a web action as an integer type plus an optional map of extra data.
 */
package com.xd.intl.common.callback;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface WebActionCallback {
    void onAction(int actionType, @Nullable Map<String, ? extends Object> extraData);
}
