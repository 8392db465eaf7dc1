/*
 * The DB service's answer to a completed ad event report.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

public class ADReportCompleteResult {
    @SerializedName("success")
    public boolean success;
}
