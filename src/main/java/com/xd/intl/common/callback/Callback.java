/*
 * The SDK's generic result callback: one call with either a result or an error.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface Callback<T> {
    void onCallback(T data, XDGError error);
}
