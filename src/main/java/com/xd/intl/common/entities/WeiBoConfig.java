/*
 * The weibo object of XDConfig.json (read by the share module): the Weibo app key, redirect URL
 * and scope.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeiBoConfig implements Serializable {
    @SerializedName("app_key")
    public String appKey;
    @SerializedName("redirect_url")
    public String redirectUrl;
    @SerializedName("scope")
    public String scope;
}
