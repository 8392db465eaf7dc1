/*
 * Whether the DB service wants one ad event reported now (GET report-event).
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

public class CheckADReportStatus {
    @SerializedName("need_report")
    public boolean needReport;
}
