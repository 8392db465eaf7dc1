/*
 * The game's settings kept on the server (GET /api/init/v1/config). XDConfigManager copies them
 * into the XDConfig fields of the same names.
 */
package com.xd.intl.common.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XDGServerConfig {
    @SerializedName("server_region")
    public String serverRegion;
    @SerializedName("enable_tap_post_auth")
    public boolean enableTapPostAuth;
    @SerializedName("web_white_list")
    public List<String> webWhiteList;
    @SerializedName("enable_douyin_cps")
    public boolean enableDouYinCPS;
    @SerializedName("enable_douyin_cps_report")
    public boolean enableDouYinCPSReport;
    @SerializedName("bind_entry_list")
    public List<String> bindEntryList;
    @SerializedName("bind_entries_config")
    public List<TDSConfig.BindEntriesConfig> bindEntriesConfig;
}
