/*
 * The result of binding an account to the current user.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface XDGBindResultCallback {
    void onBindResult(boolean isSuccess, XDGError error);
}
