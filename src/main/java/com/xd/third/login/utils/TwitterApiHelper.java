/*
 * Checks the stored Twitter session against the Twitter API's credential check: a session the API
 * refuses (HTTP 401) is cleared, so the next sign-in starts fresh. Nothing is asked when Twitter
 * is not initialized or no one is signed in; a failed request leaves the session as it is.
 */
package com.xd.third.login.utils;

import androidx.annotation.NonNull;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.xd.intl.common.utils.XDLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TwitterApiHelper {
    private static final String VERIFY_CREDENTIALS_PATH = "/1.1/account/verify_credentials.json";

    public static void requestForCheckTwitterToken() {
        final TwitterCore core;
        try {
            core = TwitterCore.getInstance();
        } catch (IllegalStateException e) {
            XDLogger.i("Twitter is not initialized, skip the token check");
            return;
        }
        final TwitterSession session = core.getSessionManager().getActiveSession();
        if (session == null) {
            return;
        }
        Request request = new Request.Builder()
                .url(core.getApiBaseUrl() + VERIFY_CREDENTIALS_PATH)
                .header("Authorization", "OAuth oauth_consumer_key=\"" + core.getAuthConfig().getConsumerKey()
                        + "\", oauth_token=\"" + session.getToken() + "\"")
                .build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                XDLogger.w("check Twitter token failed: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.code() == 401 && core.getSessionManager().getActiveSession() == session) {
                    core.getSessionManager().setActiveSession(null);
                    XDLogger.i("Twitter session expired, cleared");
                }
                response.close();
            }
        });
    }
}
