/*
 * The switches a game sets before init: the config asset's name, the target country or region,
 * and whether the SDK shows its own agreement dialog. Debug logs follow the app's debuggable flag.
 */
package com.xd.intl.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

public class EnvHelper {
    public static final String DEFAULT_CONFIG_FILE_NAME = "XDConfig.json";

    private static String configFileName = DEFAULT_CONFIG_FILE_NAME;
    private static String targetCountryOrRegion;
    private static boolean agreementUIEnable = true;

    public static boolean isLogDebuggable() {
        Application app = LifeUtil.getApp();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getConfigFileName() {
        return configFileName;
    }

    /** An empty name goes back to XDConfig.json. */
    public static void updateConfigFileName(String fileName) {
        configFileName = TextUtils.isEmpty(fileName) ? DEFAULT_CONFIG_FILE_NAME : fileName;
    }

    public static String getTargetCountryOrRegion() {
        return targetCountryOrRegion;
    }

    public static void setTargetCountryOrRegion(String countryOrRegion) {
        targetCountryOrRegion = countryOrRegion;
    }

    public static boolean isAgreementUIEnable() {
        return agreementUIEnable;
    }

    public static void setAgreementUIEnable(boolean enable) {
        agreementUIEnable = enable;
    }
}
