/*
 * Values the SDK keeps across launches in its own preferences: the first launch time, the last
 * IP region, the last game-business activation report and the phone area codes.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.intl.common.bean.XDGRegionInfo;

public class LocalCacheManager {
    private static final String PREFS = "xd_local_cache";
    private static final String KEY_GAME_LAUNCH_TIME = "game_launch_time";
    private static final String KEY_REGION_INFO = "region_info";
    private static final String KEY_GAME_BUSINESS_ACTIVE_TS = "game_business_active_ts";
    private static final String KEY_AREA_CODE_INFO_LIST = "area_code_info_list";

    private static SharedPreferences prefs() {
        return LifeUtil.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records the time of the game's first launch; later launches keep it. */
    public static void initGameLaunchTimeFirst() {
        if (!prefs().contains(KEY_GAME_LAUNCH_TIME)) {
            prefs().edit().putString(KEY_GAME_LAUNCH_TIME, String.valueOf(System.currentTimeMillis())).apply();
        }
    }

    public static String getGameLaunchTime() {
        return prefs().getString(KEY_GAME_LAUNCH_TIME, "");
    }

    public static void saveRegionInfo(XDGRegionInfo regionInfo) {
        prefs().edit().putString(KEY_REGION_INFO, GsonUtils.obj2Json(regionInfo)).apply();
    }

    public static XDGRegionInfo getRegionInfoCache() {
        return GsonUtils.json2Obj(prefs().getString(KEY_REGION_INFO, null), XDGRegionInfo.class);
    }

    public static void saveGameBusinessActiveTs(Long ts) {
        prefs().edit().putLong(KEY_GAME_BUSINESS_ACTIVE_TS, ts).apply();
    }

    public static long getGameBusinessLastActiveTs() {
        return prefs().getLong(KEY_GAME_BUSINESS_ACTIVE_TS, 0L);
    }

    public static void saveAreaCodeInfoListJsonStr(String json) {
        prefs().edit().putString(KEY_AREA_CODE_INFO_LIST, json).apply();
    }
}
