/*
 * The appsflyer object of XDConfig.json (read by the third-party tracking module): AppsFlyer's dev key.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppsFlyerConfig implements Serializable {
    @SerializedName("dev_key")
    public String devKey;
}
