/*
 * Network request listener: failure gets a code and a non-null XDGError, success gets the typed
 * response.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

import org.jetbrains.annotations.NotNull;

public interface OnNetReqResultListener<T extends Object>{

    void onFailure(int code, @NotNull XDGError error);

    void onSuccess(T resp);
}
