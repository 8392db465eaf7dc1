/*
 * Contract for receiving a string payload, possibly null, from a JavaScript call.
 */
package com.xd.intl.common.base;

import org.jetbrains.annotations.Nullable;

public interface ICommonJSInterface {

    void methodInvoke(@Nullable String data);
}
