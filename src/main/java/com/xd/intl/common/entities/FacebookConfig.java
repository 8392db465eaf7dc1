/*
 * The facebook object of XDConfig.json: the Facebook app id and client token.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("client_token")
    public String clientToken;
}
