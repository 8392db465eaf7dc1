/*
 * The web sign-in page for APPLE and STEAM. It loads the authorization URL it is started with and
 * watches for the redirect to REDIRECT_URI: a code there is broadcast as success with {"code"},
 * anything else as failure with the page's error as {"reason"}. The broadcast channel is named
 * after the login type, given as EXTRA_LOGIN_TYPE_NAME.
 */
package com.xd.intl.account.v2.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.common.utils.SimpleLocalBroadcastManager;

import java.util.Collections;

public class WebAuthActivity extends BaseAuthActivity {
    public static final String EXTRA_LOGIN_TYPE_NAME = "extra_login_type_name";
    public static final String REDIRECT_URI = "xdsdk-auth://callback";

    public static String broadcastName(String loginTypeName) {
        return "web_auth_" + loginTypeName;
    }

    @Override
    String getBroadcastName() {
        return broadcastName(getIntent().getStringExtra(EXTRA_LOGIN_TYPE_NAME));
    }

    @Override
    boolean handleOverrideUrlLoading(String url) {
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        SimpleLocalBroadcastManager manager = SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName());
        if (!TextUtils.isEmpty(code)) {
            manager.sendBroadcast(ACTION_WEB_AUTH_SUCCESS, Collections.singletonMap("code", code));
        } else {
            manager.sendBroadcast(ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", String.valueOf(uri.getQueryParameter("error"))));
        }
        finish();
        return true;
    }
}
