/*
 * Captcha result callback: a non-null ticket string, with an XDGError that may be null.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface XDGCaptchaResultCallback {
    void onResult(@NotNull String ticket, @Nullable XDGError error);
}
