/*
 * The douyin object of XDConfig.json: the Douyin app id.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DouYinConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
