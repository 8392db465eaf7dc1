/*
 * The tapsdk object of XDConfig.json: the client the maker's SDK starts with, the permissions it
 * may ask for, and the TapDB tracking settings. deviceLoginProperties is set at init, not read from
 * the file.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

public class TapSdkConfig implements Serializable {
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("permissions")
    public List<String> permissionList;
    @SerializedName("tapdb")
    public TapDBConfig tapDBConfig;

    public static class TapDBConfig implements Serializable {
        @SerializedName("enable")
        public boolean enable;
        @SerializedName("channel")
        public String channel;
        public transient JSONObject deviceLoginProperties;
    }
}
