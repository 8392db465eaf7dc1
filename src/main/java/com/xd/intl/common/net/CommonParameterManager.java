/*
 * The parameters every request to the SDK's server carries, and its MAC authorization. Device
 * identifiers join the parameters only once the user has accepted the agreements. The engine uses
 * the same two for its own requests (getCommonQueryString, getAuthorization).
 */
package com.xd.intl.common.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CommonParameterManager {
    private static final CommonParameterManager instance = new CommonParameterManager();
    private volatile boolean agreementAgreed = false;

    public static CommonParameterManager getInstance() {
        return instance;
    }

    public void initAfterAgreementAgreed() {
        agreementAgreed = true;
    }

    /** The common query parameters; ts is the request time in milliseconds. */
    public Map<String, String> getCommonParams(long ts) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("client_id", XDConfigManager.getInstance().getXDClientId());
        params.put("sdk_ver", "6.28.3");
        params.put("sdk_lang", Res.INSTANCE.getLang());
        params.put("platform", "Android");
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("app_ver", DeviceUtils.getPackageVersion(LifeUtil.getApp()));
        params.put("time", String.valueOf(ts / 1000));
        if (agreementAgreed) {
            params.put("did", GUIDHelper.getGUID());
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
        }
        return params;
    }

    public String buildNewRequestUrlString(String requestPath, long ts) {
        Uri.Builder builder = Uri.parse(requestPath == null ? "" : requestPath).buildUpon();
        for (Map.Entry<String, String> entry : getCommonParams(ts).entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /** The MAC header signed with the current user's token, or "" when no one is signed in. */
    public String getRequestAuthorizationHeaderString(String method, String url, long ts) {
        XDAccessToken token = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        if (token == null || TextUtils.isEmpty(token.getKid()) || TextUtils.isEmpty(token.getMacKey())) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "/" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            path += "?" + uri.getEncodedQuery();
        }
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        return SignHelper.createToken(method.toUpperCase(Locale.US), path, uri.getHost(), port,
                token.getKid(), token.getMacKey(), ts);
    }
}
