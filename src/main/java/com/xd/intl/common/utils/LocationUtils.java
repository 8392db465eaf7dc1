/*
 * The player's region as the device tells it: the SIM's country, else the locale's, and the time
 * zone.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xd.intl.common.bean.XDGRegionInfo;

import java.util.Locale;
import java.util.TimeZone;

public class LocationUtils {
    public static XDGRegionInfo getLocalLocationParam(Context context) {
        String country = null;
        // Reading the SIM country may throw; a failure only leaves country null, so the locale
        // fallback applies.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
            }
        } catch (Exception e) {
            XDLogger.w("read sim country error: " + e.getMessage());
        }
        // Covers both null and "" (for example no SIM), falling back to the default locale's
        // country, which may itself be "".
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with Locale.US gives the same result on every device, so "tr" becomes "TR"
        // even under a Turkish locale. The zone is an id such as "Asia/Shanghai".
        return new XDGRegionInfo(country.toUpperCase(Locale.US), TimeZone.getDefault().getID(), "", "local");
    }
}
