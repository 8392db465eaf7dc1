/*
 * Stand-in for the Xiaohongshu share SDK's share callback: onSuccess, or onError2 with the new
 * and the old error code (onError is the older form).
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String sessionId);

    @Deprecated
    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMessage, Throwable throwable);
}
