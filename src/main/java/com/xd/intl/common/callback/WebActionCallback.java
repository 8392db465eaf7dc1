/*
 * Receives a web action as an integer type plus an optional map of extra data.
 */
package com.xd.intl.common.callback;

import java.util.Map;

import nullness.MaybeNull;

public interface WebActionCallback {
    void onAction(int actionType, @MaybeNull Map<String, ? extends Object> extraData);
}
