/*
 * The ad events the DB service still wants reported for a user (GET reportable-events).
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ADNeedReportEventData {
    @SerializedName("events")
    public List<String> events;
}
