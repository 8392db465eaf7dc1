/*
 * The account module's contract, implemented by XDAccountCore; getInstance returns that core.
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

public abstract class AbsAccountLib {

    /**
     * Looks up the implementation on every call through XDAccountCore's companion, so all of
     * XDGAccount's static methods reach whatever object that companion returns.
     */
    public static AbsAccountLib getInstance() {
        return XDAccountCore.Companion.getInstance();
    }

    /**
     * IscXDAccountService reaches this through XDGAccount.init, with the Activity the common core
     * passes when it starts the module by name.
     */
    public abstract void init(Activity activity);

    /**
     * Results arrive through loginCallback, not a return value. The config fixes which sign-in
     * types the login screen offers and in what order.
     */
    public abstract void login(LoginEntriesConfig config, Callback<XDGUser> loginCallback);

    public abstract void loginByType(LoginEntryType type, Callback<XDGUser> loginCallback);

    /**
     * AccountSafeFragment calls this for an unbound row and rebuilds its rows from the callback's
     * success flag and error.
     */
    public abstract void bindByType(LoginEntryType loginEntryType, XDGBindResultCallback callback);

    public abstract void logout();

    public abstract void getUser(Callback<XDGUser> callback);

    public abstract void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback);

    public abstract XDGUserStatusChangeCallback getUserStatusChangeCallback();

    /**
     * Answers synchronously, unlike the callback-based methods above.
     */
    public abstract boolean isTokenActiveWithType(LoginEntryType type);

    public abstract void openUserCenter();

    public abstract void openUserDashboard(RoleInfo info);

    public abstract void accountCancellation();
}
