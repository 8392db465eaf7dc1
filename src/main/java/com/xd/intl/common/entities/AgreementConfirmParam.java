/*
 * Tells the server which agreement version a signed-in user accepted
 * (POST /api/account/v1/agreement/confirm).
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AgreementConfirmParam {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("version")
    public String version;
    @SerializedName("agree_time")
    public long agreeTime;

    public AgreementConfirmParam(String userId, String version, long agreeTime) {
        this.userId = userId;
        this.version = version;
        this.agreeTime = agreeTime;
    }
}
