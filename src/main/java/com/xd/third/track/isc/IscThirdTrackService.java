/*
 * The third-party tracking module under the IscService name XDThirdTrack. The common core starts
 * it when the manifest sets com.xd.third.track.loader; XDGTrackerManager forwards every tracked
 * event and the AppsFlyer customer user id to it. The work is done by AppsFlyer's SDK, started
 * with the dev key of XDConfig's appsflyer object.
 */
package com.xd.third.track.isc;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import java.util.Map;

@Keep
@IscService("XDThirdTrack")
public class IscThirdTrackService {
    @IscMethod("init")
    public static void init(Activity activity) {
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        String devKey = xdConfig == null || xdConfig.appsFlyerConfig == null ? null : xdConfig.appsFlyerConfig.devKey;
        // Without a dev key AppsFlyer is left untouched.
        if (TextUtils.isEmpty(devKey)) {
            XDLogger.w("AppsFlyer not started: no appsflyer dev_key in XDConfig");
            return;
        }
        AppsFlyerLib.getInstance().init(devKey, null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity);
    }

    @IscMethod("trackThirdEvent")
    public static void trackThirdEvent(String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(LifeUtil.getApp(), eventName, values);
    }

    @IscMethod("setAFCustomerId")
    public static void setAFCustomerId(String id) {
        AppsFlyerLib.getInstance().setCustomerUserId(id);
    }
}
