/*
 * Tells the game that the current user's status changed (for example, logged out).
 */
package com.xd.intl.common.callback;

public interface XDGUserStatusChangeCallback {
    void userStatusChange(int code, String message);
}
