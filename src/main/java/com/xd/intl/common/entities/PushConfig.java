/*
 * The push_config object of XDConfig.json: the notification channel the push module creates.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushConfig implements Serializable {
    @SerializedName("channel_name")
    public String channelName;
}
