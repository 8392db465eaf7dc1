/*
 * Tells the DB service that an ad event has been reported (POST report-event-complete).
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

public class ADReportCompleteParams {
    @SerializedName("userId")
    public String userId;
    @SerializedName("eventName")
    public String eventName;
    @SerializedName("tClientId")
    public String tClientId;

    public ADReportCompleteParams(String userId, String eventName, String tClientId) {
        this.userId = userId;
        this.eventName = eventName;
        this.tClientId = tClientId;
    }
}
