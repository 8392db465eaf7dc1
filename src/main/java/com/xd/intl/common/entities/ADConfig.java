/*
 * The ad_config object of XDConfig.json: whether the ad attribution helper runs, and the channel it
 * reports the install under.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADConfig implements Serializable {
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("channel")
    public String channel;
}
