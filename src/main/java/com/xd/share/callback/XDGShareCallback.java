/*
 * Outcome listener of the older share stack: success, failure with a message, or cancel.
 */
package com.xd.share.callback;

public interface XDGShareCallback {
    void shareSuccess();

    void shareFailed(String errorMessage);

    void shareCancel();
}
