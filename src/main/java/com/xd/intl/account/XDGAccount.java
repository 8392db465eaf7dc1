/*
 * The public account API as static methods. Each one hands its arguments to the AbsAccountLib
 * singleton (the XDAccountCore), so every login, bind and user-center call shares that one
 * instance's state.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.v2.entity.RoleInfo;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * The private constructor keeps this class static-only. No method stores anything here; each one
 * asks AbsAccountLib.getInstance() again on every call.
 */
public final class XDGAccount {

    private XDGAccount() {
    }

    public static void init(Activity activity) {
        AbsAccountLib.getInstance().init(activity);
    }

    /**
     * Asynchronous: the signed-in user, or null with an error, arrives through callback.
     */
    public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().login(config, callback);
    }

    public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().loginByType(type, callback);
    }

    /**
     * Used by AccountSafeFragment's rows. The callback receives a success flag and an error, and
     * the fragment toasts the error on failure.
     */
    public static void bindByType(LoginEntryType type, XDGBindResultCallback callback) {
        AbsAccountLib.getInstance().bindByType(type, callback);
    }

    public static void logout() {
        AbsAccountLib.getInstance().logout();
    }

    /**
     * The user is delivered through the callback rather than returned.
     */
    public static void getUser(Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().getUser(callback);
    }

    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        AbsAccountLib.getInstance().addUserStatusChangeCallback(callback);
    }

    /**
     * Returns whatever callback the implementation currently holds. It may be null if none was
     * added.
     */
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return AbsAccountLib.getInstance().getUserStatusChangeCallback();
    }

    /**
     * Synchronous check per login type, passed straight through to the implementation.
     */
    public static boolean isTokenActiveWithType(LoginEntryType type) {
        return AbsAccountLib.getInstance().isTokenActiveWithType(type);
    }

    public static void openUserCenter() {
        AbsAccountLib.getInstance().openUserCenter();
    }

    /**
     * The RoleInfo is handed on unchanged to the implementation.
     */
    public static void openUserDashboard(RoleInfo info) {
        AbsAccountLib.getInstance().openUserDashboard(info);
    }

    /**
     * Delegates directly. The deletion page itself is AccountCancellationDialogFragment, opened
     * with a URL the core builds.
     */
    public static void accountCancellation() {
        AbsAccountLib.getInstance().accountCancellation();
    }
}
