/*
 * The aliyun object of XDConfig.json: the cloud log's endpoint, project and log store.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AliyunConfig implements Serializable {
    @SerializedName("endpoint")
    public String endpoint;
    @SerializedName("project")
    public String project;
    @SerializedName("logstore")
    public String logStore;
}
