/*
 * Holds the SDK configuration that Gson maps from JSON through the @SerializedName keys: the
 * game's identity and URLs, one nested config object per third-party platform, flags, and lists
 * for web allow-listing and bind entries. Fields without @SerializedName are matched by their Java
 * field name unless Gson is given a naming policy. The region type is stored as a raw string and
 * only turned into a RegionType through its getter, which falls back to CN for anything that is
 * not Global.
 */
package com.xd.intl.common;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.ADConfig;
import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.AliyunConfig;
import com.xd.intl.common.entities.AppleConfig;
import com.xd.intl.common.entities.AppsFlyerConfig;
import com.xd.intl.common.entities.DouYinConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.intl.common.entities.GoogleConfig;
import com.xd.intl.common.entities.LineConfig;
import com.xd.intl.common.entities.PushConfig;
import com.xd.intl.common.entities.QQConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.entities.TikTokConfig;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.entities.WeiBoConfig;
import com.xd.intl.common.entities.XhsConfig;

import java.io.Serializable;
import java.util.List;

public class XDConfig implements Serializable {

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("game_name")
    public String gameName;

    /**
     * Kept as the raw JSON string; read it through getRegionType rather than directly.
     */
    @SerializedName("region_type")
    private String regionType;

    /**
     * 游戏 logo 的地址
     */
    @SerializedName("logos")
    public List<String> gameLogos;

    /**
     * 游戏登出的地址
     */
    @SerializedName("logout_url")
    public String logoutUrl;

    /**
     * 游戏事件上报的地址
     */
    @SerializedName("report_url")
    public String reportUrl;

    @SerializedName("web_pay_url")
    public String webPayUrl;

    public String serverRegion;

    @SerializedName("app_id")
    public String appId;

    /**
     * 是否启用 tap 后向整合登录
     */
    public boolean enableTapPostAuth;

    /**
     * 白名单列表
     */
    public List<String> webWhiteList;

    @SerializedName("push_config")
    public PushConfig pushConfig;

    @SerializedName("appsflyer")
    public AppsFlyerConfig appsFlyerConfig;

    @SerializedName("aliyun")
    public AliyunConfig aliyunConfig;

    @SerializedName("adjust")
    public AdjustConfig adjustConfig;

    @SerializedName("firebase")
    public FirebaseConfig firebaseConfig;

    @SerializedName("ad_config")
    public ADConfig adConfig;

    @SerializedName("google")
    public GoogleConfig googleConfig;

    @SerializedName("wechat")
    public WeChatConfig weChatConfig;

    @SerializedName("qq")
    public QQConfig qqConfig;
    
    @SerializedName("facebook")
    public FacebookConfig facebookConfig;

    @SerializedName("douyin")
    public DouYinConfig douYinConfig;
    
    @SerializedName("apple")
    public AppleConfig appleConfig;

    @SerializedName("line")
    public LineConfig lineConfig;

    @SerializedName("tapsdk")
    public TapSdkConfig tapSdkConfig;

    @SerializedName("weibo")
    public WeiBoConfig weiBoConfig;

    @SerializedName("tiktok")
    public TikTokConfig tikTokConfig;

    @SerializedName("xhs")
    public XhsConfig xhsConfig;

    @SerializedName("twitter")
    public TwitterConfig twitterConfig;

    /**
     * 是否支持同步抖音 CPS
     */
    public boolean enableDouYinCPS;

    /**
     * 是否支持上报抖音 CPS
     */
    public boolean enableDouYinCPSReport;
    
    public List<String> bindEntryList;
    public List<TDSConfig.BindEntriesConfig> bindEntriesConfig;

    /**
     * Compares case-insensitively with RegionType.Global's type name; anything else, including
     * null, an empty string or an unknown value, yields CN. Example: a config with no region_type
     * key leaves regionType null, so the result is CN.
     */
    public RegionType getRegionType() {
        if (RegionType.Global.getTypeName().equalsIgnoreCase(regionType)) {
            return RegionType.Global;
        } else {
            return RegionType.CN;
        }
    }

    /**
     * Stores the enum's type name, so getRegionType maps it back to the same value; a null
     * argument throws NullPointerException.
     */
    public void setRegionType(RegionType regionType) {
        this.regionType = regionType.getTypeName();
    }
}
