/*
 * The qq object of XDConfig.json: the QQ app id.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QQConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
