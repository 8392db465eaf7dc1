/*
 * Stands in for the engine under Robolectric: the account natives for login, user status and
 * binding become strings in EngineCallbacks.received, and tests match those strings by name with
 * EngineCallbacks.last.
 */
package com.xd.example;

import com.xd.XDGAccountUE;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's account natives: each prints and records what it receives. */
@Implements(XDGAccountUE.class)
public class ShadowXDGAccountUE {
    @Implementation
    protected static void onLoginSuccess(XDGUser user, int callbackID) {
        EngineCallbacks.receive("onLoginSuccess", user.getId(), user.getLoginTypeEntryName(), callbackID);
    }

    @Implementation
    protected static void onLoginFail(XDGError error, int callbackID) {
        EngineCallbacks.receive("onLoginFail", error.getCode(), error.getMessage(), callbackID);
    }

    @Implementation
    protected static void onUserStatusChange(int code, String message) {
        EngineCallbacks.receive("onUserStatusChange", code, message);
    }

    @Implementation
    protected static void onBindComplete(boolean success, XDGError error, int callbackID) {
        // A successful bind carries no error, so null takes its place, as in onBindComplete[true,
        // null, 6]; a failure shows the error code instead, as in onBindComplete[false, 9999, 5].
        EngineCallbacks.receive("onBindComplete", success, error == null ? null : error.getCode(), callbackID);
    }
}
