/*
 * The result of SDK init: success, or failure with a message.
 */
package com.xd.intl.common.callback;

public interface XDGInitCallback {
    void initCallback(boolean isSuccess, String message);
}
