/*
 * Stand-in for the maker's login SDK. startTapLogin asks the provider's app for a sign-in with the
 * given permissions; the app is not on this machine, so its answer comes in through completeLogin
 * (the tests play that app): a token signs the user in and becomes the current token, null means
 * the user cancelled. The answer goes to the registered callback.
 */
package com.taptap.sdk;

import android.app.Activity;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static TapLoginResultCallback callback;
    private static AccessToken currentAccessToken;
    private static String[] requestedPermissions;

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void unregisterLoginCallback() {
        callback = null;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        requestedPermissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Answers the sign-in in progress; false when none is waiting for an answer. */
    public static boolean completeLogin(AccessToken token) {
        TapLoginResultCallback cb = callback;
        if (cb == null) {
            return false;
        }
        if (token != null) {
            currentAccessToken = token;
            cb.onLoginSuccess(token);
        } else {
            cb.onLoginCancel();
        }
        return true;
    }
}
