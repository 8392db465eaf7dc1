/*
 * Loads and holds the game's XDConfig: the one given to initWithConfig, else the asset named by
 * EnvHelper.getConfigFileName(). When the config has a client id, the game's server-side settings
 * (GET /api/init/v1/config) are fetched and copied into it before the listener hears back; a
 * failed fetch keeps the file's values.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.net.Api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class XDConfigManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final XDConfigManager instance = new XDConfigManager();
    /**
     * Stays null until init, and after init when neither a given config nor the asset could be
     * parsed.
     */
    private XDConfig xdConfig;

    public interface OnConfigLoadedListener {
        void onLoaded();
    }

    public static XDConfigManager getInstance() {
        return instance;
    }

    public void init(Activity activity, XDConfig config, final OnConfigLoadedListener listener) {
        // Both the asset read and json2Obj return null on failure, so a missing or malformed file
        // leaves config null.
        if (config == null) {
            config = GsonUtils.json2Obj(
                    FileUtils.getJsonFromAssetsFile(activity, EnvHelper.getConfigFileName()), XDConfig.class);
        }
        xdConfig = config;
        // Without a config or a client id, the listener is called synchronously and no request is
        // made.
        if (config == null || TextUtils.isEmpty(config.clientId)) {
            listener.onLoaded();
            return;
        }
        // The object is changed in place. xdConfig already points to it, so getXdConfig before the
        // fetch ends returns the file's values.
        final XDConfig loaded = config;
        // The request runs on the io scheduler and the observer on the main thread, so onLoaded is
        // heard on the main thread in both outcomes.
        Api.getInstance().getCommonApiService().fetchTDSCoreConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGServerConfig>() {
                    @Override
                    public void onSuccess(XDGServerConfig serverConfig) {
                        // Only these seven fields are overwritten; every other field keeps the
                        // value from the file or the caller.
                        loaded.serverRegion = serverConfig.serverRegion;
                        loaded.enableTapPostAuth = serverConfig.enableTapPostAuth;
                        loaded.webWhiteList = serverConfig.webWhiteList;
                        loaded.enableDouYinCPS = serverConfig.enableDouYinCPS;
                        loaded.enableDouYinCPSReport = serverConfig.enableDouYinCPSReport;
                        loaded.bindEntryList = serverConfig.bindEntryList;
                        loaded.bindEntriesConfig = serverConfig.bindEntriesConfig;
                        listener.onLoaded();
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        XDLogger.w("fetch server config error: " + error.getMessage());
                        listener.onLoaded();
                    }
                }));
    }

    public XDConfig getXdConfig() {
        return xdConfig;
    }

    public String getXDClientId() {
        // Gives "" rather than null when there is no config or no client id.
        return xdConfig == null || xdConfig.clientId == null ? "" : xdConfig.clientId;
    }

    public boolean isRegionTypeCN() {
        // A missing config counts as CN.
        return xdConfig == null || xdConfig.getRegionType() == RegionType.CN;
    }

    /** The region the game targets, else the country of the player's current region. */
    public String getCountryOrRegion() {
        // A target region set through EnvHelper wins. Otherwise the current session's region
        // country is used, and null when there is none.
        if (!TextUtils.isEmpty(EnvHelper.getTargetCountryOrRegion())) {
            return EnvHelper.getTargetCountryOrRegion();
        }
        XDGRegionInfo regionInfo = CurrentSessionDataManager.getInstance().getCurrentRegionInfo();
        return regionInfo == null ? null : regionInfo.getCountryCode();
    }
}
