/*
 * Bridges account operations between native code and the XDGAccount SDK. Calls that open UI or log
 * in are posted to the main looper, and results come back through static native callbacks tagged
 * with the caller's callbackID, so the native side can match each result to its request. Integer
 * login types from native code are mapped to LoginEntryType by getLoginType, and every log entry
 * uses the ==XDGSDK==A tag.
 */
package com.xd;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.v2.entity.RoleInfo;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;

import java.util.List;

public class XDGAccountUE {
    private static void print(String info) {
        Log.i("==XDGSDK==A", info);
    }

    //登录
    public static void login(final List<Integer> loginTypeList, final int callbackID) {
        print("点击 Login: " + loginTypeList);
        // The list is read only when the runnable runs on the main thread, so the caller must not
        // change it after this call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
                for (Integer loginType : loginTypeList) {
                    // Each integer is mapped in list order; unknown values become
                    // LoginEntryType.DEFAULT, and duplicates are added again as given.
                    builder.addLoginEntry(getLoginType(loginType));
                }
                XDGAccount.login(builder.build(), new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser xdUser, XDGError xdgError) {
                        // Success needs both a user and no error; if the SDK gives neither, a
                        // substitute XDGError with code -1 is sent, so onLoginFail always receives
                        // a non-null error.
                        if (xdUser != null && xdgError == null) {
                            onLoginSuccess(xdUser, callbackID);
                        } else {
                            onLoginFail(xdgError != null ? xdgError : new XDGError(-1, "android no user"), callbackID);
                        }
                    }
                });
            }
        });


    }

    //登录失败
    public static native void onLoginFail(XDGError xdgError, int callbackID);

    //登录成功
    public static native void onLoginSuccess(XDGUser xdUser, int callbackID);

    //登出
    public static void logout() {
        print("点击  Logout");
        XDGAccount.logout();
    }

    //获取用户信息
    public static XDGUser getUser() {
        print("点击  GetUser");
        try {
            // Any exception from the user store is swallowed and reported as null.
            return GlobalUserStore.INSTANCE.getCurrentXDUser();
        } catch (Exception e) {
            return null;
        }
    }

    //执行 AddUserStatusChangeCallback
    public static void addUserStatusChangeCallback() {
        print("点击  AddUserStatusChangeCallback");
        // Registers a new listener on every call; nothing here guards against adding it twice.
        // Each status change reaches native code before it is logged.
        XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int code, String message) {
                onUserStatusChange(code, message);
                print("changed status, code = " + code + "  msg = " + message);
            }
        });
    }

    //状态变更回调
    public static native void onUserStatusChange(int code, String message);


    // 根据登录方式直接登录授权
    public static void loginByType(final int loginType, final int callbackID) {
        print("点击  LoginByType");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Same success and failure rule as login, for a single entry type.
                XDGAccount.loginByType(getLoginType(loginType), new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser xdUser, XDGError xdgError) {
                        if (xdUser != null && xdgError == null) {
                            onLoginSuccess(xdUser, callbackID);
                        } else {
                            onLoginFail(xdgError != null ? xdgError : new XDGError(-1, "android no user"), callbackID);
                        }
                    }
                });
            }
        });
    }

    //开发者绑定信息
    public static void bindByType(final int loginType, final int callbackID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the other entry points, logging happens inside the posted runnable, on
                // the main thread.
                print("绑定类型：" + loginType);
                XDGAccount.bindByType(getLoginType(loginType), new XDGBindResultCallback() {
                    @Override
                    public void onBindResult(boolean isSuccess, XDGError e) {
                        // The SDK's flag and error are forwarded unchanged, with no substitute
                        // error of the kind login supplies.
                        onBindComplete(isSuccess, e, callbackID);
                    }
                });
            }
        });
    }

    //绑定回调
    public static native void onBindComplete(boolean isSuccess, XDGError e, int callbackID);

    //查询Token有效性
    public static boolean isTokenActiveWithType(int loginType) {
        // Runs on the caller's thread rather than being posted to the main looper, so the answer
        // is returned directly.
        return XDGAccount.isTokenActiveWithType(getLoginType(loginType));
    }

    private static LoginEntryType getLoginType(int loginType) {
        for (LoginEntryType entry :
                LoginEntryType.values()) {
            // Linear scan returning the first constant whose getType() equals the input; if no
            // constant reports 999, an input of 999 falls through and returns DEFAULT.
            if (entry.getType() == loginType) {
                return entry;
            }
        }

        return LoginEntryType.DEFAULT;
    }

    //打开User Center
    public static void openUserCenter() {
        print("点击  OpenUserCenter");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGAccount.openUserCenter();
            }
        });
    }

    //用户中心（Dashboard）web界面
    public static void openUserDashboard(final String roleId, final String roleName, final String serverId, final String extra) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The four strings from native code go into RoleInfo as given; the builder is
                // created and built on the main thread.
                XDGAccount.openUserDashboard(
                        RoleInfo.newBuilder()
                                .setRoleId(roleId)
                                .setRoleName(roleName)
                                .setServerId(serverId)
                                .setExtra(extra).build());
            }
        });
    }

    //打开账号注销页面
    public static void accountCancellation() {
        print("点击  accountCancellation");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGAccount.accountCancellation();
            }
        });
    }
}
