/*
 * Static helpers for Custom Tabs: builds the payment redirect URL from the configured client ID,
 * and picks an installed Chrome build that offers the Custom Tabs service.
 */
package com.xd.intl.common.cct;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CustomTabUtils {

    /**
     * Only packages named here are accepted by getChromePackage; other browsers offering the
     * service are ignored.
     */
    private static final String CHROME_PACKAGES[] = {
            "com.android.chrome",          /* Google Chrome */
            "com.chrome.canary",           /* Google Chrome canary */
            "com.chrome.beta",             /* Google Chrome beta */
            "com.chrome.dev",
            "com.google.android.apps.chrome"
    };

    /**
     * Cached after the first successful build and never reset, so later client ID changes do not
     * affect it.
     */
    private static String sCCTRedirectUrl;

    public static String getCCTRedirectUrl() {
        if (sCCTRedirectUrl != null) {
            return sCCTRedirectUrl;
        }
        String clientId = XDConfigManager.getInstance().getXDClientId();
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("your xd client id is empty, please check!");
        }
        sCCTRedirectUrl = "xd" + clientId.toLowerCase(Locale.US) + "://xdcctwebpay";

        return sCCTRedirectUrl;
    }

    public static String getChromePackage() {
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> resolvedServices =
                LifeUtil.getApp().getPackageManager().queryIntentServices(serviceIntent, 0);

        if (null != resolvedServices) {
            Set<String> chromePackageSet = new HashSet<>(Arrays.asList(CHROME_PACKAGES));
            // The first match in PackageManager's order wins, not the order of CHROME_PACKAGES;
            // null means no listed package was found.
            for (ResolveInfo info : resolvedServices) {
                ServiceInfo sInfo = info.serviceInfo;
                if (null != sInfo && chromePackageSet.contains(sInfo.packageName)) {
                    return sInfo.packageName;
                }
            }
        }
        return null;
    }
}
