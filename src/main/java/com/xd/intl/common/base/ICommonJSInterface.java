/*
 * Contract for receiving a string payload, possibly null, from a JavaScript call.
 */
package com.xd.intl.common.base;

import nullness.MaybeNull;

public interface ICommonJSInterface {

    void methodInvoke(@MaybeNull String data);
}
