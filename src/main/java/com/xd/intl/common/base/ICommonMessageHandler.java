/*
 * Contract for handling JSON text, possibly null, passed in from a JavaScript call.
 */
package com.xd.intl.common.base;

import nullness.MaybeNull;

public interface ICommonMessageHandler {

    void onJSJsonDataCall(@MaybeNull String data);
}
