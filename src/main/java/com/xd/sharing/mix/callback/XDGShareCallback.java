/*
 * Outcome listener with separate paths for failure (code and message), success and cancel.
 */
package com.xd.sharing.mix.callback;

import org.jetbrains.annotations.NotNull;

public interface XDGShareCallback {
    void onFailed(int code, @NotNull String message);

    void onSuccess();

    void onCancel();

}
