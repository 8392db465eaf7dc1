/*
 * The tiktok object of XDConfig.json (read by the share module): the TikTok client key.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TikTokConfig implements Serializable {
    @SerializedName("client_key")
    public String clientKey;
}
