/*
 * The wechat object of XDConfig.json: the WeChat app id.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeChatConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
