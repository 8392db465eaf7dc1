/*
 * Lazily created singleton that prepares third-party login SDKs. init configures the Facebook SDK
 * from the app config when FacebookSdk.isInitialized() returns false. It then sends a Graph /me request if a
 * Facebook access token already exists, initializes Twitter from its consumer key and secret, and
 * finally calls TwitterApiHelper's token check. Each stage catches its own Throwable and only logs
 * it, so one failing SDK never stops the later stages.
 */
package com.xd.third.login;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.third.login.utils.TwitterApiHelper;

class XDThirdLoginCore extends AbsThirdLoginLib {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile XDThirdLoginCore instance = null;

    public static XDThirdLoginCore getInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (XDThirdLoginCore.class) {
                if (instance == null) {
                    instance = new XDThirdLoginCore();
                }
            }
        }
        return instance;
    }
    @Override
    public void init(Context context) {
        try {
            if (!FacebookSdk.isInitialized()) {
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                if (xdConfig != null && xdConfig.facebookConfig != null) {
                    FacebookConfig facebookConfig = xdConfig.facebookConfig;
                    String facebookAppId = facebookConfig.appId;
                    // Without a non-empty app id the Facebook SDK is left untouched.
                    if (!TextUtils.isEmpty(facebookAppId)) {
                        FacebookSdk.setApplicationId(facebookAppId);
                        FacebookSdk.setClientToken(facebookConfig.clientToken);
                        FacebookSdk.sdkInitialize(context.getApplicationContext());
                        FacebookSdk.setAutoLogAppEventsEnabled(true);
                        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                        FacebookSdk.fullyInitialize();
                        // activateApp takes an Application, so it is called only when the application
                        // context is one.
                        Context applicationContext = context.getApplicationContext();
                        if (applicationContext instanceof Application) {
                            AppEventsLogger.activateApp((Application) applicationContext);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            XDLogger.e("init FacebookSdk error: " + e.getMessage());
        }
        // Runs even if the Facebook setup above failed or was skipped, because the method checks
        // the config and the token itself.
        requestFBMeRequestForCheckAccessTokenActive();

        try {
            // Any Throwable while building the Twitter config is logged, and the token check below
            // still runs.
            TwitterConfig twitterConfig = XDConfigManager.getInstance().getXdConfig().twitterConfig;
            if (twitterConfig != null) {
                Twitter.initialize(new com.twitter.sdk.android.core.TwitterConfig.Builder(context)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(new TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret))
                        .debug(true)
                        .build());
            }
        } catch (Throwable e) {
            XDLogger.e("init Twitter error: " + e.getMessage());
        }

        // Called whether or not Twitter was initialized above.
        TwitterApiHelper.requestForCheckTwitterToken();
    }

    private void requestFBMeRequestForCheckAccessTokenActive() {
        try {
            // Without a Facebook config or a current access token there is nothing to check, so no
            // request is sent.
            if (XDConfigManager.getInstance().getXdConfig().facebookConfig == null || AccessToken.getCurrentAccessToken() == null) {
                return;
            }
            Bundle parameters = new Bundle();
            // Requests only the name field; the response is logged when debug logging is on and is
            // otherwise discarded.
            parameters.putString("fields", "name");

            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(@NonNull GraphResponse response) {
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d("requestFBMeRequestForCheckAccessTokenActive onCompleted: " + response.toString());
                            }
                        }
                    }
            ).executeAsync();
        } catch (Throwable e) {
            XDLogger.w("requestFBMeRequestForCheckAccessTokenActive catch an error: " + e.getMessage());
        }
    }

}
